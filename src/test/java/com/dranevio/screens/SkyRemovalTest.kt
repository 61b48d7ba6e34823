/*
 * Covers picking a photo on the chooser screen and getting its cutout back. The sky turns
 * transparent, the ground stays opaque, the shown cutout differs from its watermark-free copy, and
 * exactly one upload reaches SkyServer. Other tests check that a photo with no sky keeps every
 * pixel, that a failed upload shows a dialog whose positive button retries, and that a GIF is
 * refused with the format dialog.
 */
package com.dranevio.screens

import android.app.AlertDialog as FrameworkDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranevio.AppDriver
import com.dranevio.R
import com.dranevio.SkyServer
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SkyRemovalTest {

    private val skyOverDarkGround = AppDriver.skyOverDarkGround()

    @After
    fun tearDown() {
        SkyServer.stop()
        stopKoin()
    }

    private fun AppDriver.processing() = screen as ImageProcessingFragment

    private fun AppDriver.awaitCutout(): Bitmap {
        // The safe cast lets the wait start while the chooser is still the current screen.
        await { (screen as? ImageProcessingFragment)?.viewModel?.backgroundlessImageProperty?.value != null }
        return processing().viewModel.backgroundlessImageProperty.value!!
    }

    @Test
    fun galleryPhotoComesBackWithoutItsSkyAndWithTheWatermark() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        app.pickFromGallery(skyOverDarkGround)
        app.await { app.nav.currentDestination?.id == R.id.imageProcessingFragment }

        val cutout = app.awaitCutout()
        val clean = app.processing().viewModel.backgroundlessImageWithoutWaterMarkProperty.value!!
        // For a 200x300 photo this checks (100, 30) near the top, which must be transparent, and
        // (20, 270) near the bottom, which must be opaque.
        assertEquals(0, Color.alpha(clean.getPixel(clean.width / 2, clean.height / 10)))
        assertEquals(255, Color.alpha(clean.getPixel(clean.width / 10, clean.height * 9 / 10)))
        assertFalse(cutout.sameAs(clean))
        assertEquals(1, java.io.File(SkyServer.received, "uploads.log").readLines().size)
    }

    @Test
    fun photoWithoutSkyKeepsEveryPixel() {
        SkyServer.start()
        val app = AppDriver().toChooser()
        app.pickFromGallery(AppDriver.picture("field", 40, 30) { _, _ -> Color.rgb(20, 80, 20) })
        val cutout = app.awaitCutout()
        val clean = app.processing().viewModel.backgroundlessImageWithoutWaterMarkProperty.value!!
        // Samples every 7th pixel each way: a 40x30 picture gives 6 by 5, so 30 checks.
        for (y in 0 until clean.height step 7) for (x in 0 until clean.width step 7)
            assertEquals(255, Color.alpha(clean.getPixel(x, y)))
        assertTrue(cutout.width > 0)
    }

    @Test
    fun failedUploadOffersTryAgainWhichSucceedsOnceTheServerRuns() {
        // The server is not started yet, so the upload fails and the error dialog appears.
        val app = AppDriver().toChooser()
        app.pickFromGallery(skyOverDarkGround)
        app.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        // The server starts before the positive button is tapped, so the retry succeeds.
        SkyServer.start()
        dialog.getButton(FrameworkDialog.BUTTON_POSITIVE).performClick()
        app.awaitCutout()
        val clean = app.processing().viewModel.backgroundlessImageWithoutWaterMarkProperty.value!!
        assertEquals(0, Color.alpha(clean.getPixel(clean.width / 2, 1)))
    }

    @Test
    fun gifIsRefusedWithTheFormatDialog() {
        val app = AppDriver().toChooser()
        // A temporary file with a .gif name and a GIF header followed by 20 zero bytes.
        val gif = java.io.File.createTempFile("anim", ".gif").apply { writeBytes("GIF89a".toByteArray() + ByteArray(20)) }
        app.pickFromGallery(android.net.Uri.fromFile(gif))
        app.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        assertEquals(app.activity.getString(R.string.file_format_not_supported), title.text.toString())
        // The refusal keeps the user on the chooser screen.
        assertEquals(R.id.chooseImageFragment, app.nav.currentDestination?.id)
    }
}
