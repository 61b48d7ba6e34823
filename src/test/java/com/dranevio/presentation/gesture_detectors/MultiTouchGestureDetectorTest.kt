/*
 * Feeds synthetic one- and two-finger events to MultiTouchGestureDetector and records every
 * callback as a short string. The tests can then assert the exact order and the rounded values.
 * The expected values show that moveX/moveY, scale and rotation are read per event, as changes
 * since the previous event, not as totals since the gesture began.
 */
package com.dranevio.presentation.gesture_detectors

import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import androidx.test.core.app.ApplicationProvider
import com.dranevio.presentation.touch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class MultiTouchGestureDetectorTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private val reports = mutableListOf<String>()
    private val detector = MultiTouchGestureDetector(
        ApplicationProvider.getApplicationContext(),
        object : MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener() {
            override fun onMove(detector: MultiTouchGestureDetector) {
                // Values are rounded so that float error from coordinates such as 248.48 cannot
                // break the string comparison.
                reports += "move ${detector.moveX.roundToInt()},${detector.moveY.roundToInt()}"
            }

            override fun onScale(detector: MultiTouchGestureDetector) {
                reports += "scale% ${(detector.scale * 100).roundToInt()}"
            }

            override fun onRotate(detector: MultiTouchGestureDetector) {
                reports += "rotate ${detector.rotation.roundToInt()}"
            }

            override fun onEnd(detector: MultiTouchGestureDetector) {
                reports += "end"
            }
        })

    @After
    fun tearDown() = stopKoin()

    @Test
    fun oneFingerReportsOnlyItsMoveSinceTheLastEvent() {
        detector.onTouchEvent(touch(ACTION_DOWN, 100f, 100f))
        // Each move is measured from the previous event: (100, 100) to (110, 95) gives 10,-5, then
        // (110, 95) to (130, 95) gives 20,0.
        detector.onTouchEvent(touch(ACTION_MOVE, 110f, 95f))
        detector.onTouchEvent(touch(ACTION_MOVE, 130f, 95f))
        detector.onTouchEvent(touch(ACTION_UP, 130f, 95f))
        // An UP with no further movement adds only "end", with no zero move.
        assertEquals(listOf("move 10,-5", "move 20,0", "end"), reports)
    }

    @Test
    fun twoFingersReportTheFocusMoveTheSpanRatioAndTheTurnInDegrees() {
        val second = ACTION_POINTER_DOWN or (1 shl ACTION_POINTER_INDEX_SHIFT)
        detector.onTouchEvent(touch(ACTION_DOWN, 100f, 100f))
        // With the second finger down, the focus is (150, 100) and the span 100. This event
        // produces no callback; the first reported triple comes from the next move.
        detector.onTouchEvent(touch(second, 100f, 100f, 200f, 100f))
        // Spread to twice the span about the same focus, then moved down 10 and turned to 170°
        // clockwise about it, then on to 190°: 20 more across atan2's jump, not 340 back.
        detector.onTouchEvent(touch(ACTION_MOVE, 50f, 100f, 250f, 100f))
        // Pointer 0 goes to (248.48, 92.64) and pointer 1 to (51.52, 127.36). The focus becomes
        // (150, 110), giving move 0,10. The vector from 0 to 1 is (−196.96, 34.72), length 200, so
        // scale is 100%, and atan2 gives 170°.
        detector.onTouchEvent(touch(ACTION_MOVE, 248.48f, 92.64f, 51.52f, 127.36f))
        // The new vector (−196.96, −34.72) gives atan2 −170°, which is 340 below the previous
        // 170°. The expected "rotate 20" means the difference is wrapped into ±180°.
        detector.onTouchEvent(touch(ACTION_MOVE, 248.48f, 127.36f, 51.52f, 92.64f))
        assertEquals(
            listOf(
                "move 0,0", "scale% 200", "rotate 0",
                "move 0,10", "scale% 100", "rotate 170",
                "move 0,0", "scale% 100", "rotate 20",
            ),
            reports
        )
        // Clearing lets the second assertion cover only what follows the lift.
        reports.clear()

        // The lifted finger's place is forgotten: the one left reports its own move only.
        detector.onTouchEvent(touch(ACTION_POINTER_UP or (1 shl ACTION_POINTER_INDEX_SHIFT), 248.48f, 127.36f, 51.52f, 92.64f))
        // After pointer 1 lifts, the remaining pointer goes from (248.48, 127.36) to (258.48,
        // 137.36). The move is 10,10, measured from that finger's own last place and not from the
        // old two-finger focus.
        detector.onTouchEvent(touch(ACTION_MOVE, 258.48f, 137.36f))
        detector.onTouchEvent(touch(ACTION_UP, 258.48f, 137.36f))
        // POINTER_UP reports nothing itself, and "end" comes only with the final UP.
        assertEquals(listOf("move 10,10", "end"), reports)
    }
}
