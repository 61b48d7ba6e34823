/*
 * Slides a view sideways and back forever, each pass taking the given duration.
 */
package com.dranevio.presentation

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

fun View.startHorizontalMovementAnimation(duration: Long) {
    // X runs from 0 to one full parent width and Y stays at 0; with INFINITE and REVERSE, each
    // later pass runs the other way.
    val animation = TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,
        0.0f,
        Animation.RELATIVE_TO_PARENT,
        1.0f,
        Animation.RELATIVE_TO_PARENT,
        0.0f,
        Animation.RELATIVE_TO_PARENT,
        0.0f
    )
        .apply {
            this.duration = duration
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
            fillAfter = true
            isFillEnabled = true
        }

    this.startAnimation(animation)
}
