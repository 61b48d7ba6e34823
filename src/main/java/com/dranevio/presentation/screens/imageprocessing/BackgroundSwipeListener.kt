/*
 * Turns left and right swipes on a view into the view model's matching background-swipe callbacks;
 * only these two directions are overridden.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.content.Context
import com.dranevio.presentation.OnSwipeTouchListener

class BackgroundSwipeListener(
    private val model: ImageProcessingFragmentViewModel,
    context: Context
) : OnSwipeTouchListener(context) {

    override fun onSwipeLeft() {
        model.onBackgroundSwipedLeft()
    }

    override fun onSwipeRight() {
        model.onBackgroundSwipedRight()
    }
}
