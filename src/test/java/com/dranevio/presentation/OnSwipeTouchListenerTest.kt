/*
 * Feeds hand-built MotionEvents straight into an OnSwipeTouchListener subclass and records which
 * swipe callbacks fire. The local fling helper sends a rightward gesture of three moves that ends
 * 400 px from its start within 40 ms, with or without a leading ACTION_DOWN.
 */
package com.dranevio.presentation

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnSwipeTouchListenerTest {

    /**
     * Koin is stopped after each test because Robolectric builds a new application for the next
     * one.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun aFlingWhoseDownWasNotSeenIsNoSwipeAndAFullOneIs() {
        val swipes = mutableListOf<String>()
        val listener = object : OnSwipeTouchListener(ApplicationProvider.getApplicationContext()) {
            override fun onSwipeRight() { swipes += "right" }
        }
        val view = View(ApplicationProvider.getApplicationContext())
        fun fling(withDown: Boolean) {
            val t = SystemClock.uptimeMillis()
            // All events share downTime t, so they form one gesture. Without this DOWN, the moves
            // and the UP arrive with no start.
            if (withDown) listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 100f, 0))
            for (i in 1..3) listener.onTouch(view, MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, 100f * i, 100f, 0))
            listener.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400f, 100f, 0))
        }
        fling(withDown = false)
        fling(withDown = true)
        // Exactly one "right": the fling that lacks its DOWN must neither call onSwipeRight nor
        // throw, and the full fling calls it once.
        assertEquals(listOf("right"), swipes)
    }
}
