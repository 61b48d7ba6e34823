/*
 * Checks that moving the sky on the transform screen changes the blend. A 200x300 photo whose top
 * 200 rows are sky is blended, then crop_rotate_btn opens the transform screen. There a drag from
 * the view's centre a quarter of its width to the right moves the sky, and accepting must bring
 * back a different originalBlendedImage.
 */
package com.dranevio.screens

import android.graphics.Color
import com.dranevio.AppDriver
import com.dranevio.R
import com.dranevio.SkyServer
import com.dranevio.presentation.drag
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransformTest {

    @After
    fun tearDown() {
        SkyServer.stop()
        stopKoin()
    }

    @Test
    fun movedSkyComesBackToTheProcessingScreen() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        val processing = app.toBlend(AppDriver.picture("photo", 200, 300) { _, y ->
            if (y < 200) Color.rgb(150, 200, 255) else Color.rgb(40, 40, 40)
        })
        // Kept to compare with the blend after the transform, both by reference and by content.
        val blend = processing.viewModel.originalBlendedImage!!
        app.click(R.id.crop_rotate_btn)
        app.await { app.nav.currentDestination?.id == R.id.backgroundTransformationFragment }
        val view = app.awaitTransformView()
        view.drag(view.width / 2f, view.height / 2f, view.width / 4f, 0f)
        app.click(R.id.accept_button)

        // Both conditions are awaited, because navigating back can happen before the new blend is
        // published.
        app.await { app.nav.currentDestination?.id == R.id.imageProcessingFragment &&
            processing.viewModel.originalBlendedImage !== blend }
        assertFalse(processing.viewModel.originalBlendedImage!!.sameAs(blend))
    }
}
