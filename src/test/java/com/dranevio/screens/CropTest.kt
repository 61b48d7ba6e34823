/*
 * Drives the crop screen, opened from the processing screen, over a 300×200 blended photo on the
 * PRO or the free plan. blended starts the local server, sets the plan through
 * PurchasesTestControl, boots to the chooser and makes a blend. openCrop and cropAt then work the
 * crop screen's preset strip and read the processing view model's originalBlendedImage. Results
 * are compared with centre cuts of the image shown before cropping, so each check covers both a
 * preset's size and where the cut is taken.
 */
package com.dranevio.screens

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranevio.AppDriver
import com.dranevio.R
import com.dranevio.SkyServer
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.revenuecat.purchases.PurchasesTestControl
import com.yalantis.ucrop.UCropFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CropTest {

    @After
    fun tearDown() {
        SkyServer.stop()
        stopKoin()
        PurchasesTestControl.reset()
    }

    /**
     * Valid only while the processing screen is current; anywhere else the cast throws
     * ClassCastException.
     */
    private val AppDriver.processing get() = screen as ImageProcessingFragment
    /**
     * The blend that a crop replaces; !! fails the test at once if no blend exists.
     */
    private val AppDriver.blend get() = processing.viewModel.originalBlendedImage!!

    /** A 300x200 photo (sky over a ground that changes from left to right) under the Blue theme's first, free sky. */
    private fun blended(pro: Boolean): AppDriver {
        SkyServer.start()
        if (pro) PurchasesTestControl.activeEntitlements += "pro"
        val app = AppDriver().toChooser()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the splash's plan check answers
        app.toBlend(AppDriver.picture("photo", 300, 200) { x, y ->
            if (y < 80) Color.rgb(150, 200, 255) else Color.rgb(200, x * 255 / 300, 40)
        })
        return app
    }

    /** The processing screen's crop button; returns the ratio strip. */
    private fun AppDriver.openCrop(): RecyclerView {
        // crop_dimension_layout is the processing screen's crop button.
        click(R.id.crop_dimension_layout)
        await { nav.currentDestination?.id == R.id.cropImageFragment }
        val strip = activity.findViewById<RecyclerView>(R.id.optionView)
        // Waits until the holder at position 2, the third preset, is bound.
        await { strip.findViewHolderForAdapterPosition(2) != null }
        return strip
    }

    /**
     * Counts attached UCropFragment instances: 1 while a preset's crop view is open, 0 after it
     * closes.
     */
    private fun AppDriver.cropFragments() = activity.supportFragmentManager.fragments.count { it is UCropFragment }

    private fun RecyclerView.cell(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Crops the shown blend at the strip's [preset] on the crop screen; returns the blend it cropped. */
    private fun AppDriver.cropAt(preset: Int): Bitmap {
        // The shown image is read before crop opens, because accepting replaces it.
        val shown = processing.viewModel.blendedImageProperty.value!!
        val before = blend
        openCrop().cell(preset).performClick()
        idle()
        click(R.id.accept_button)
        // Done when processing is current again and blend is a different object than before. The
        // check uses identity, because a crop can leave equal pixels.
        await { nav.currentDestination?.id == R.id.imageProcessingFragment && blend !== before }
        return shown
    }

    /**
     * Takes a cut of the given size from the middle. For 500×333 with width 187, the left edge is
     * (500 − 187) / 2 = 156 and the top is (333 − 333) / 2 = 0.
     */
    private fun Bitmap.centre(width: Int, height: Int) =
        Bitmap.createBitmap(this, (this.width - width) / 2, (this.height - height) / 2, width, height)

    @Test
    fun proStoryThenPostBringTheCentreOfTheBlendBackToTheProcessingScreen() {
        val app = blended(pro = true)
        val strip = app.openCrop()
        // The strip has 24 presets on the PRO plan.
        assertEquals(24, strip.adapter!!.itemCount)
        val label = { i: Int -> strip.cell(i).findViewById<TextView>(R.id.tvOption) }
        assertEquals(listOf("Custom", "Post", "Story"), (0..2).map { label(it).text.toString() })
        val thumbnail = strip.cell(0).findViewById<ImageView>(R.id.ivOption).drawable as BitmapDrawable
        assertEquals(100 to 80, thumbnail.bitmap.width to thumbnail.bitmap.height) // the 3:2 blend, landscape
        strip.cell(2).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Tapping Story opens one crop fragment and colours its label light_blue_1 while the other
        // two stay white.
        assertEquals(1, app.cropFragments())
        assertEquals(listOf(R.color.white, R.color.white, R.color.light_blue_1).map(app.activity::getColor),
            (0..2).map { label(it).currentTextColor })
        app.click(R.id.close_button)
        // Close removes that crop fragment but stays on the crop screen.
        assertEquals(0, app.cropFragments())

        val story = app.cropAt(2)
        // The image shown before Story measured 500×333, and the new blend must equal its middle
        // 187 columns at full height.
        assertEquals(500 to 333, story.width to story.height)
        assertTrue(app.blend.sameAs(story.centre(187, 333)))
        val shown = app.activity.findViewById<ImageView>(R.id.processing_image)
        // The processing screen then shows the new blend at 281×500.
        app.await { (shown.drawable as? BitmapDrawable)?.bitmap?.let { it.width to it.height } == (281 to 500) }

        val post = app.cropAt(1)
        // Post then crops the image shown after Story, and the new blend must be its middle
        // 281×281.
        assertTrue(app.blend.sameAs(post.centre(281, 281)))
    }

    @Test
    fun proCustomCropsTheWholeBlendAndAFailedSaveIsToldAndStays() {
        val app = blended(pro = true)
        val whole = app.cropAt(0)
        // Custom with no change keeps the whole shown image.
        assertTrue(app.blend.sameAs(whole))

        app.openCrop()
        // A directory now sits at the SampleCropImage.png path in the cache, so writing a file
        // there fails. The toast must name that path, and the crop screen must stay current.
        File(app.activity.cacheDir, "SampleCropImage.png").apply { delete(); mkdirs() }
        app.click(R.id.accept_button)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SampleCropImage.png"))
        assertEquals(R.id.cropImageFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun freePlanAcceptOpensThePurchaseScreenAndCloseLeavesTheBlendAsItWas() {
        val app = blended(pro = false)
        val before = app.blend
        app.openCrop()
        app.click(R.id.accept_button)
        // On the free plan, accept opens the purchase screen instead of cropping.
        assertEquals(R.id.purchaseFragment, app.nav.currentDestination?.id)
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
        // System back from the purchase screen returns to the crop screen.
        assertEquals(R.id.cropImageFragment, app.nav.currentDestination?.id)
        app.click(R.id.close_button)
        assertEquals(R.id.imageProcessingFragment, app.nav.currentDestination?.id)
        // assertSame: close must leave the very same blend object, not a cropped copy.
        assertSame(before, app.blend)
    }
}
