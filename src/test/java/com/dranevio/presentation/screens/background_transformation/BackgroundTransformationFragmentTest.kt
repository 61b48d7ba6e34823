/*
 * Runs the sky placement screen inside the whole app. A cutout and a sky are written as PNGs to
 * the cache, and the screen is opened with them as arguments over the chooser's back stack entry.
 * The test then gestures on its BackgroundTransformationView and reads the accepted result back
 * from the chooser's SavedStateHandle under CROPPED_BG. A result pixel's red channel gives back
 * its sky x, so two edge columns of the result show both the pan and the scale.
 */
package com.dranevio.presentation.screens.background_transformation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.navigation.NavBackStackEntry
import com.dranevio.AppDriver
import com.dranevio.R
import com.dranevio.presentation.BackgroundTransformationView
import com.dranevio.presentation.awaitUntil
import com.dranevio.presentation.drag
import com.dranevio.presentation.pinch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The screen opened as the processing screen opens it, over the chooser: a 200×300 cutout, grey
 * below and transparent above, over a 600×300 blue sky whose red channel counts x. Unmoved, the
 * cutout sees the sky's middle third, x 200..400.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundTransformationFragmentTest {

    private lateinit var app: AppDriver
    private val activity get() = app.activity
    private val nav get() = app.nav
    /**
     * Captured at boot; results are read from this entry's savedStateHandle after the screen pops
     * back to it.
     */
    private lateinit var chooser: NavBackStackEntry

    @After
    fun tearDown() = stopKoin()

    @Test
    fun closeReturnsNothingAndAcceptReturnsTheSkyAsMovedAndScaled() {
        boot()
        open()
        click(R.id.close_button)
        assertEquals(R.id.chooseImageFragment, nav.currentDestination?.id)
        // Close must pop to the chooser without ever setting CROPPED_BG.
        assertFalse(chooser.savedStateHandle.contains("CROPPED_BG"))

        val view = open()
        // The watermark target is visible for these arguments; the second test clicks it to reach
        // the purchase screen.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.watermark_click_place).visibility)
        // A pinch from span 100 to 150, then a 60 px drag to the right, both about the view's
        // centre.
        view.pinch(view.width / 2f, view.height / 2f, 100f, 150f)
        view.drag(view.width / 2f, view.height / 2f, 60f, 0f)
        click(R.id.accept_button)
        val result = result()
        assertEquals(200, result.width)
        assertEquals(300, result.height)
        // (100, 250) is in the cutout's grey lower third, and the sky must not cover it.
        assertEquals(Color.GRAY, result.getPixel(100, 250))
        // Moved right, the sky shows its left part; scaled up 1.5 times, a third less of it.
        val left = skyX(result.getPixel(0, 50))
        val right = skyX(result.getPixel(199, 50))
        // Unmoved, the window spans sky x 200..400, with centre 300 and width 200. At 1.5× it
        // spans about 200 / 1.5 ≈ 133 sky px, hence 120..145, and the rightward drag pulls the
        // centre below 280.
        assertTrue("left $left right $right", (left + right) / 2 < 280 && right - left in 120..145)
    }

    @Test
    fun placementOutlivesAVisitToThePurchaseScreen() {
        boot()
        val view = open()
        // This is a drag only, with no scale, so the window keeps about 200 sky px and only its
        // centre moves.
        view.drag(view.width / 2f, view.height / 2f, 60f, 0f)
        click(R.id.watermark_click_place)
        assertEquals(R.id.purchaseFragment, nav.currentDestination?.id)

        nav.popBackStack()
        // After the pop the screen's view is looked up again and awaited before accepting.
        idle()
        awaitSky(activity.findViewById(R.id.background_image_view))
        click(R.id.accept_button)
        val result = result()
        val left = skyX(result.getPixel(0, 50))
        val right = skyX(result.getPixel(199, 50))
        // A width above 190 means the sky is still unscaled. A centre below 260, where unmoved
        // would give 300, means the drag made before the purchase visit survived.
        assertTrue("left $left right $right", (left + right) / 2 < 260 && right - left > 190)
    }

    /**
     * Inverse of the sky's red ramp, red = x·255/599: red 0 gives x 0 and red 255 gives x 599.
     * Integer division makes this accurate only to about 3 sky px.
     */
    private fun skyX(pixel: Int) = Color.red(pixel) * 599 / 255

    private fun boot() {
        // toChooser leaves the app on the chooser, and this is the entry the placement screen
        // returns to.
        app = AppDriver().toChooser()
        chooser = nav.currentBackStackEntry!!
    }

    private fun open(): BackgroundTransformationView {
        val cutout = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
        // The clip limits the grey to rows 200..300; the top two thirds stay transparent.
        Canvas(cutout).apply { clipRect(0, 200, 200, 300); drawColor(Color.GRAY) }
        val sky = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)
        // Red rises with x from 0 at x 0 to 255 at x 599. Blue is 255 everywhere, which awaitSky
        // takes as the sign that the sky is drawn.
        for (x in 0 until 600) for (y in 0 until 300) sky.setPixel(x, y, Color.rgb(x * 255 / 599, 0, 255))
        // Both files are rewritten on each open, so the second open in a test reads fresh copies.
        val cutoutFile = File(activity.cacheDir, "cutout.png").also { f -> f.outputStream().use { cutout.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val skyFile = File(activity.cacheDir, "sky.png").also { f -> f.outputStream().use { sky.compress(Bitmap.CompressFormat.PNG, 100, it) } }

        val args = BackgroundTransformationFragmentArgs(Uri.fromFile(cutoutFile), skyFile.path, 0, false, true, false)
        // Navigating by destination id with a bundle pushes the screen over the chooser entry.
        nav.navigate(R.id.backgroundTransformationFragment, args.toBundle())
        idle()
        // The view is looked up after idling, once the fragment has inflated it.
        return activity.findViewById<BackgroundTransformationView>(R.id.background_image_view).also { awaitSky(it) }
    }

    /**
     * The images may finish loading off the main thread, so the view is redrawn into a bitmap
     * until the pixel a third of the way down its middle is fully blue.
     */
    private fun awaitSky(view: BackgroundTransformationView) = awaitUntil("the sky in the view") {
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        Color.blue(shot.getPixel(view.width / 2, view.height / 3)) == 255
    }

    private fun result(): Bitmap {
        // Accept counts as finished once the chooser is current again; only then is CROPPED_BG
        // read.
        awaitUntil("the result") { nav.currentDestination?.id == R.id.chooseImageFragment }
        val uri = chooser.savedStateHandle.get<Uri>("CROPPED_BG")!!
        // The stored Uri is opened through the ContentResolver and decoded, so the result is
        // checked as saved.
        return activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }

    private fun click(id: Int) = app.click(id)

    private fun idle() = app.idle()
}
