// Stand-in for an Android device: boots the app under Robolectric as Android does (DraneVioApp,
// then MainActivity), prints the name of each screen it reaches and writes a PNG of it to
// target/screens/. It taps "Get started" on the tutorial, as a new user would.
package com.dranevio.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dranevio.MainActivity
import com.dranevio.R
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppHost {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                as NavHostFragment).navController
        show(activity, nav)
        awaitNextScreen(nav)
        show(activity, nav)
        activity.findViewById<View>(R.id.tvGetStarted)?.performClick()
        awaitNextScreen(nav)
        show(activity, nav)
    }

    private fun awaitNextScreen(nav: NavController) {
        val from = nav.currentDestination?.id
        val end = System.currentTimeMillis() + 15_000
        do {
            Thread.sleep(100)
            // On a device the main looper runs by itself, but under Robolectric's default paused
            // looper, posted tasks and navigation run only when the test idles the main looper, so
            // each poll drains it before checking the destination.
            shadowOf(Looper.getMainLooper()).idle()
        } while (nav.currentDestination?.id == from && System.currentTimeMillis() < end)
    }

    private fun show(activity: MainActivity, nav: NavController) {
        val name = nav.currentDestination?.label?.toString()
            ?: activity.resources.getResourceEntryName(nav.currentDestination!!.id)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $name -> ${file.path}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
