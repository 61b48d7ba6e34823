package com.dranevio

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun freshStartGoesFromSplashThroughTutorialToChooser() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val nav = host.navController
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)

        awaitDestination(nav, R.id.skyTutorialFragment)
        activity.findViewById<View>(R.id.tvGetStarted).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.chooseImageFragment, nav.currentDestination?.id)
        listOf(R.id.camera_btn, R.id.gallery_btn, R.id.settings_img_btn, R.id.ad_banner, R.id.purchase_btn)
            .forEach { assertEquals(View.VISIBLE, activity.findViewById<View>(it).visibility) }
    }

    /** The splash waits four real seconds on a background dispatcher before it navigates. */
    private fun awaitDestination(nav: androidx.navigation.NavController, id: Int) {
        val end = System.currentTimeMillis() + 15_000
        while (nav.currentDestination?.id != id && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(id, nav.currentDestination?.id)
    }
}
