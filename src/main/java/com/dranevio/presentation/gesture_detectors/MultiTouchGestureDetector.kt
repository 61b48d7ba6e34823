/*
 * Turns raw touch events into per-event deltas that the listener reads from the detector's public
 * fields. A finger coming down or lifting only re-measures focus, span and angle. Each move saves
 * the last measures, re-measures, sets moveX and moveY and calls onMove. With two or more fingers
 * down, the move then also sets scale and rotation and calls onScale, then onRotate. Up and cancel
 * call only onEnd, and the fields keep their last values.
 */
package com.dranevio.presentation.gesture_detectors

import android.content.Context
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Reports, for each move event, the change since the previous event: the shift of the fingers'
 * focus point, the ratio of the span between the first two fingers and the turn of the line
 * between them in degrees (clockwise positive, as Matrix.preRotate). Scale and rotation are
 * reported only while two or more fingers are down.
 */
class MultiTouchGestureDetector(
    context: Context,
    private val listener: SimpleOnMultiTouchGestureListener
) {

    var moveX = 0f
        private set
    var moveY = 0f
        private set
    var scale = 1f
        private set
    var rotation = 0f
        private set

    private var focusX = 0f
    private var focusY = 0f
    private var span = 0f
    private var angle = 0f

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // A finger coming or going restarts the measures, so the change is not a jump
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_POINTER_UP -> measure(event)
            MotionEvent.ACTION_MOVE -> {
                val lastX = focusX
                val lastY = focusY
                val lastSpan = span
                val lastAngle = angle
                measure(event)
                moveX = focusX - lastX
                moveY = focusY - lastY
                listener.onMove(this)
                if (event.pointerCount > 1) {
                    // span stays 0 until two fingers have been measured, and this guard then gives
                    // 1 instead of dividing by zero. E.g. span 150 after 100 gives scale 1.5.
                    scale = if (lastSpan > 0f) span / lastSpan else 1f
                    // Folded into -180..180, across atan2's jump at ±180
                    rotation = (angle - lastAngle + 540f) % 360f - 180f
                    listener.onScale(this)
                    listener.onRotate(this)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener.onEnd(this)
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true
    }

    // Measures the fingers that stay down; on ACTION_POINTER_UP the lifted one is left out.
    private fun measure(event: MotionEvent) {
        // actionIndex is the lifted pointer's index. -1 matches no index, so every pointer is kept
        // for all other actions.
        val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        val down = (0 until event.pointerCount).filter { it != lifted }
        focusX = down.map { event.getX(it) }.average().toFloat()
        focusY = down.map { event.getY(it) }.average().toFloat()
        // With one finger, span and angle keep their old values. A second finger's POINTER_DOWN
        // re-measures them before any two-finger move compares against them.
        if (down.size > 1) {
            val dx = event.getX(down[1]) - event.getX(down[0])
            val dy = event.getY(down[1]) - event.getY(down[0])
            span = hypot(dx, dy)
            angle = Math.toDegrees(atan2(dy, dx).toDouble()).toFloat()
        }
    }

    open class SimpleOnMultiTouchGestureListener {
        open fun onScale(detector: MultiTouchGestureDetector) {}

        open fun onMove(detector: MultiTouchGestureDetector) {}

        open fun onRotate(detector: MultiTouchGestureDetector) {}

        open fun onEnd(detector: MultiTouchGestureDetector) {}
    }
}
