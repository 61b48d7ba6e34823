/*
 * Renders a PreviewCircleSelectImageView in its selected state into an offscreen bitmap and probes
 * two pixels to find where the badge is drawn.
 */
package com.dranevio.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec
import androidx.test.core.app.ApplicationProvider
import com.dranevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewCircleSelectImageViewTest {

    @After
    fun tearDown() = stopKoin()

    /** A 200×100 view: its circle of radius 50 is centred, so 45° up right of it lies (135, 15). */
    @Test
    fun theBadgeSitsOnTheCentredCircle() {
        // The badge is only expected when isCircleSelected is true, so the attribute set turns it
        // on.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.isCircleSelected, "true").build()
        val view = PreviewCircleSelectImageView(ApplicationProvider.getApplicationContext(), attrs).apply {
            measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY))
            layout(0, 0, 200, 100)
        }
        val shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // The view draws into a new, fully transparent ARGB bitmap of its own size, so any pixel
        // it leaves untouched reads as Color.TRANSPARENT.
        view.draw(Canvas(shot))
        // The point 45° up and to the right on the circle around (100, 50) is (100 + 35, 50 − 35)
        // = (135, 15), and it must be fully opaque.
        assertEquals(255, Color.alpha(shot.getPixel(135, 15)))
        // (85, 15), 50 px to the left on the same row, must be left untouched.
        assertEquals(Color.TRANSPARENT, shot.getPixel(85, 15))
    }
}
