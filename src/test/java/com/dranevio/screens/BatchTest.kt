package com.dranevio.screens

import android.graphics.Color
import com.dranevio.AppDriver
import com.dranevio.SkyServer
import com.dranevio.domain.providers.ImageProvider
import com.dranevio.presentation.screens.chooseimage.ProcessImageAdapter
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.dranevio.presentation.screens.share.ShareFragmentDirections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatchTest {

    @After
    fun tearDown() {
        SkyServer.stop()
        stopKoin()
    }

    /** Three photos whose sky bands differ in height, cached as the app caches a multi-pick. */
    private fun AppDriver.openBatch(): ImageProcessingFragment {
        val provider = get<ImageProvider>(ImageProvider::class.java)
        val photos = (1..3).map { n ->
            val picture = AppDriver.picture("photo$n", 60, 60) { _, y ->
                if (y < n * 10) Color.rgb(150, 200, 255) else Color.rgb(40, 40, 40)
            }
            provider.cacheOriginalImage(picture, n - 1).getOrThrow()
        }
        nav.navigate(ShareFragmentDirections.toImageChooserFragment(photos.toTypedArray()))
        await { screen is ImageProcessingFragment }
        return screen as ImageProcessingFragment
    }

    @Test
    fun threePhotosComeBackCutOutInOrder() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        val processing = app.openBatch()
        app.await(30) { java.io.File(SkyServer.received, "uploads.log").let { it.exists() && it.readLines().size == 3 } }
        val cards = (processing.binding.imageList.adapter as ProcessImageAdapter).imageList
        app.await { cards.size == 3 && cards.none { it.isProcessing } }

        cards.forEachIndexed { index, card ->
            val cutout = card.image!!
            // Card n's sky reaches n sixths down; the free plan's watermark lies over all of it.
            val skyEnd = cutout.height * (index + 1) / 6
            assertTrue(Color.alpha(cutout.getPixel(cutout.width / 2, skyEnd - cutout.height / 12)) < 255)
            assertEquals(255, Color.alpha(cutout.getPixel(cutout.width / 2, skyEnd + cutout.height / 12)))
        }
    }
}
