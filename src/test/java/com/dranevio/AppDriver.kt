/*
 * Runs the real app under Robolectric for end-to-end tests. Construction first resets a
 * FileProvider cache and coil's image loader, then builds MainActivity and finds its navigation
 * host. Each walk step acts on the current screen and then polls with await, which sleeps on the
 * test thread and drains the main looper so background results can post back. The steps must be
 * called in screen order, because each one expects the screen the previous step left.
 */
package com.dranevio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.ImageLoader
import com.dranevio.presentation.BackgroundTransformationView
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives the app as a new user would: boots MainActivity and walks through its screens. */
class AppDriver {
    /**
     * Declared before controller, and Kotlin runs init blocks and property initializers in source
     * order, so both resets happen before MainActivity is built.
     */
    init {
        // FileProvider keeps the roots it first read: the data folder of an earlier test.
        FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Robolectric's native graphics abort the JVM when coil cancels a decode on another thread
        // (the interrupt fails a stream read inside native code): coil decodes on the main looper.
        Coil.setImageLoader(ImageLoader.Builder(ApplicationProvider.getApplicationContext()).dispatcher(Dispatchers.Main.immediate).build())
    }

    /**
     * setup drives the activity through create, start, postCreate, resume and visible before it is
     * returned.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    private val host =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val nav: NavController = host.navController
    /**
     * Read on every access, so it follows navigation. The !! throws while no fragment is primary.
     */
    val screen: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!

    /** Splash, then the tutorial's "Get started", to the image chooser. */
    fun toChooser(): AppDriver {
        await { nav.currentDestination?.id == R.id.skyTutorialFragment }
        // A person reads the tutorial first: its slider settles 50 ms after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(R.id.tvGetStarted)
        // The tap and the idle must already have navigated. A navigation still queued fails here.
        assertEquals(R.id.chooseImageFragment, nav.currentDestination?.id)
        return this
    }

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Drains the main looper so work the click posted, such as navigation, runs before the
        // next step.
        idle()
    }

    /** Picks the picture from the gallery on the chooser, answering the picker as the system would. */
    fun pickFromGallery(picture: Uri) = pick(R.id.gallery_btn, Intent().setData(picture))

    /** Taps the chooser's [button] and answers the gallery picker it opens with [result]. */
    fun pick(button: Int, result: Intent) {
        // Granted before the tap, so a permission check the button makes passes.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(button)
        // The tap must have started an activity for result, and this takes the most recent such
        // request.
        val request = shadowOf(activity).nextStartedActivityForResult
        // Delivers RESULT_OK with result to that request, as if the user had picked in the
        // gallery.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
    }

    /** On the chooser: picks [photo] and waits for its cutout on the processing screen. */
    fun toCutout(photo: Uri = skyOverDarkGround()): ImageProcessingFragment {
        pickFromGallery(photo)
        // This holds once the processing screen is shown and its view model has a cutout. The safe
        // cast keeps polling while another screen is current.
        await { (screen as? ImageProcessingFragment)?.viewModel?.backgroundlessImageProperty?.value != null }
        return screen as ImageProcessingFragment
    }

    /** On the chooser: picks [photo], waits for its cutout, then taps the visible theme's first sky. */
    fun toBlend(photo: Uri): ImageProcessingFragment {
        val processing = toCutout(photo)
        val skies = activity.findViewById<RecyclerView>(R.id.backgrounds)
        // The list binds its first cell after layout, so the holder may be null for a while.
        await { skies.findViewHolderForAdapterPosition(0) != null }
        skies.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap alone does not blend. The result arrives later from background work.
        await { processing.viewModel.blendedImageProperty.value != null }
        return processing
    }

    /** On the transformation screen: waits until its view has drawn the sky (blue). */
    fun awaitTransformView(): BackgroundTransformationView {
        val view = activity.findViewById<BackgroundTransformationView>(R.id.background_image_view)
        await {
            // Samples every fourth row of the middle column of a fresh snapshot. Any pixel with
            // blue above 150 counts as sky: skyOverDarkGround's sky has blue 255 and its ground
            // 40.
            view.width > 0 && Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                .also { view.draw(Canvas(it)) }
                .let { shot -> (0 until view.height step 4).any { Color.blue(shot.getPixel(view.width / 2, it)) > 150 } }
        }
        return view
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Background work runs on real threads: polls, letting the main looper run, until [done]. */
    fun await(seconds: Int = 15, done: () -> Boolean) {
        // E.g. the default 15 gives end = now + 15000 ms, at most about 300 polls of 50 ms plus
        // idle time.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        // Checks once more after the loop, so a condition met on the last idle still passes.
        // Otherwise it throws IllegalStateException "timed out".
        check(done()) { "timed out" }
    }

    companion object {
        /** A photo whose top half is sky over dark ground. */
        fun skyOverDarkGround() = picture("sky", 80, 60) { _, y ->
            if (y < 30) Color.rgb(150, 200, 255) else Color.rgb(40, 40, 40)
        }

        /** A picture file made from [pixels] (ARGB rows), as a gallery would hand it over. */
        fun picture(name: String, width: Int, height: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, pixel: (Int, Int) -> Int): Uri {
            // ARGB_8888 keeps each pixel exact before compression.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Filled row by row with one pixel call per pixel, e.g. 80 × 60 = 4800 calls for
            // skyOverDarkGround.
            for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, pixel(x, y))
            // The .img suffix is the same for every format, so the format is known only from the
            // file's bytes.
            val file = File.createTempFile(name, ".img")
            // PNG is lossless and ignores the quality of 100. That value matters only when a lossy
            // format such as JPEG is passed.
            file.outputStream().use { bitmap.compress(format, 100, it) }
            // A file: Uri, which pickFromGallery hands to the app as the picked image.
            return Uri.fromFile(file)
        }
    }
}
