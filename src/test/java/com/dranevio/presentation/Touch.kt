/*
 * Builds synthetic touch gestures and sends them through a View's normal dispatchTouchEvent path,
 * plus a wait loop for results that finish asynchronously. drag and pinch each send a complete
 * DOWN-to-UP sequence, so every call is one whole gesture from the view's point of view.
 * awaitUntil lets tests see work done on other threads once it is posted back to the main looper.
 */
package com.dranevio.presentation

import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf

/** A touch event with one pointer per (x, y) pair. */
fun touch(action: Int, vararg xy: Float): MotionEvent {
    // Values are read as x, y pairs; an odd trailing value is ignored.
    val n = xy.size / 2
    // Pointer ids equal their indices 0..n-1, so an action that encodes pointer index 1 also
    // refers to id 1.
    val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
    // downTime and eventTime are both 0, and the source is the touchscreen, so each event reads as
    // finger input.
    return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
}

/** One finger from (x, y) moved by (dx, dy) in ten steps. */
fun View.drag(x: Float, y: Float, dx: Float, dy: Float) {
    dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y))
    // Ten evenly spaced moves: with dx = 40, each step adds 4 px. The UP repeats the last move's
    // point, so the UP itself adds no movement.
    for (i in 1..10) dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10))
    dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + dx, y + dy))
}

/** Two fingers on a line through (x, y) at the given angle, their span going from span0 to span1. */
fun View.pinch(x: Float, y: Float, span0: Float, span1: Float, degrees0: Float = 0f, degrees1: Float = 0f) {
    // The two ends lie half the span either side of (x, y). For span 100 at 0° they are (x − 50,
    // y) and (x + 50, y).
    fun at(span: Float, degrees: Float): FloatArray {
        val a = Math.toRadians(degrees.toDouble())
        val hx = (span / 2 * Math.cos(a)).toFloat()
        val hy = (span / 2 * Math.sin(a)).toFloat()
        return floatArrayOf(x - hx, y - hy, x + hx, y + hy)
    }
    val start = at(span0, degrees0)
    dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, start[0], start[1]))
    // The first finger goes down alone. The second goes down with pointer index 1 encoded in the
    // action, and the event carries both positions.
    dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *start))
    // Span and angle are interpolated together, so a turn from 0° to 20° advances 2° per move.
    for (i in 1..10) dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, *at(span0 + (span1 - span0) * i / 10, degrees0 + (degrees1 - degrees0) * i / 10)))
    val end = at(span1, degrees1)
    // Pointer index 1 lifts first. The remaining finger then ends the gesture with ACTION_UP at
    // the first end point.
    dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *end))
    dispatchTouchEvent(touch(MotionEvent.ACTION_UP, end[0], end[1]))
}

/** Runs the main looper until the condition holds; the app's work runs on background threads too. */
fun awaitUntil(what: String, condition: () -> Boolean) {
    // Gives up after 15 seconds with an IllegalStateException that names what was awaited.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Thread.sleep(20)
        // Sleeping lets background threads progress. Idling then runs whatever they posted to the
        // main looper, which Robolectric otherwise leaves queued.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
