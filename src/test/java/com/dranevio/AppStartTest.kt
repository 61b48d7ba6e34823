/*
 * Checks a fresh start: the app opens on the splash destination, and after AppDriver takes it to
 * the image chooser, the camera, gallery, settings, ad banner and purchase views are all visible.
 */
package com.dranevio

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun freshStartGoesFromSplashThroughTutorialToChooser() {
        val app = AppDriver()
        assertEquals(R.id.splashFragment, app.nav.currentDestination?.id)
        app.toChooser()
        listOf(R.id.camera_btn, R.id.gallery_btn, R.id.settings_img_btn, R.id.ad_banner, R.id.purchase_btn)
            .forEach { assertEquals(View.VISIBLE, app.activity.findViewById<View>(it).visibility) }
    }
}
