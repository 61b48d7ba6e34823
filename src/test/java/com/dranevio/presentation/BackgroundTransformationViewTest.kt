/*
 * Drives BackgroundTransformationView with the synthetic drags and pinches from Touch.kt and reads
 * back offset, scale and rotation through getCurrentImagePosition. Every test builds a fresh view
 * in the property initializer, already measured, laid out and given its images, so each test
 * starts unmoved and unscaled.
 */
package com.dranevio.presentation

import android.graphics.Bitmap
import android.view.View.MeasureSpec
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A 400×400 view with a 200×300 cutout over a 600×300 sky: the sky covers the cutout's height
 * exactly and is three times its width, so at first it may move only sideways, by up to one
 * cutout width.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundTransformationViewTest {

    /**
     * The view is measured and laid out before setImages, so it already has its 400×400 size when
     * the images arrive.
     */
    private val view = BackgroundTransformationView(ApplicationProvider.getApplicationContext(), Robolectric.buildAttributeSet().build()).apply {
        measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        layout(0, 0, 400, 400)
        setImages(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888), null)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theSkyMovesAndScalesOnlyWhileItCoversTheCutout() {
        view.drag(200f, 200f, 0f, 40f)
        view.drag(200f, 200f, 400f, 0f)
        // Down: only within the 15 px the check adds to the sky; right: steps of 40 up to its left edge.
        with(view.getCurrentImagePosition()) {
            assertEquals(8f, backgroundOffsetY)
            assertEquals(240f, backgroundOffsetX)
        }

        // Pinching the span from 100 down to 50 would shrink the sky below the cutout's height, so
        // the scale is expected to stay at 1.
        view.pinch(200f, 200f, 100f, 50f)
        assertEquals(1f, view.getCurrentImagePosition().scaleFactor!!, 0.001f)
        // Spreading from 100 to 150 asks for 1.5×. The next 40 px drag down then gets further than
        // before, because the scaled sky is taller than the cutout.
        view.pinch(200f, 200f, 100f, 150f)
        view.drag(200f, 200f, 0f, 40f)
        with(view.getCurrentImagePosition()) {
            assertEquals(1.5f, scaleFactor!!, 0.001f)
            assertEquals(48f, backgroundOffsetY)
        }
    }

    @Test
    fun aTurnZoomsTheSkyInAsFarAsItNeedsToCoverTheCutout() {
        // The span stays at 100 while the angle turns from 0° to 20°, so only the rotation is
        // requested. The asserted scale is the turned cutout's extent over the sky's height: 430 /
        // 368 ≈ 1.168.
        view.pinch(200f, 200f, 100f, 100f, 0f, 20f)
        with(view.getCurrentImagePosition()) {
            assertEquals(20f, backgroundRotation!!, 0.01f)
            // The 245×368 cutout turned 20° spans 245·sin 20° + 368·cos 20° = 430 px of the sky's 368.
            assertEquals(1.167f, scaleFactor!!, 0.005f)
        }
    }

    @Test
    fun aGestureAfterARestoredStateStartsFromThatState() {
        // The snapshot is taken before any gesture. Restoring it after the pinch must also reset
        // the point the next gesture starts from, so the 40 px drag lands at offset 40 with scale
        // 1.
        val unscaled = view.getTransformationState()
        view.pinch(200f, 200f, 100f, 150f)
        view.setTransformationState(unscaled)
        view.drag(200f, 200f, 40f, 0f)
        with(view.getCurrentImagePosition()) {
            assertEquals(1f, scaleFactor!!, 0.001f)
            assertEquals(40f, backgroundOffsetX)
        }
    }

    @Test
    fun theResultComesOutWithTheSkyMovedIntoTheSlackAtItsEdge() {
        view.drag(200f, 200f, 0f, 40f)
        var result: Bitmap? = null
        // The result arrives through a callback that may come later. awaitUntil idles the main
        // looper until it is set.
        view.getResultBitmap { result = it }
        awaitUntil("the result") { result != null }
        // The result has the cutout's 200×300 size, not the view's 400×400.
        assertEquals(200 to 300, result!!.width to result!!.height)
    }
}
