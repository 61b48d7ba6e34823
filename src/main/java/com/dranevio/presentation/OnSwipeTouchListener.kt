/*
 * Turns touches on a view into left and right swipe callbacks. onTouch feeds every event to a
 * GestureDetector, whose inner listener classifies flings and calls the open onSwipeLeft or
 * onSwipeRight hooks that subclasses override. A hook fires only for a fling that is mainly
 * horizontal and passes both the distance and the velocity thresholds, so vertical flings are
 * ignored.
 */
package com.dranevio.presentation

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, GestureListener())

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        // Consuming the down event lets the rest of the gesture reach this listener
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // The detector passes no first event when it saw no down event for this gesture.
            if (e1 == null) return false
            val diffY = e2.y - e1.y
            val diffX = e2.x - e1.x
            // Example: diffX -150 px, diffY 40 px and velocityX -300 px/s pass both thresholds and
            // call onSwipeLeft.
            if (abs(diffX) > abs(diffY)) {
                if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight()
                    } else {
                        onSwipeLeft()
                    }
                }
            }

            return false
        }
    }

    open fun onSwipeLeft() {}

    open fun onSwipeRight() {}

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}

private const val SWIPE_THRESHOLD = 100
private const val SWIPE_VELOCITY_THRESHOLD = 100
