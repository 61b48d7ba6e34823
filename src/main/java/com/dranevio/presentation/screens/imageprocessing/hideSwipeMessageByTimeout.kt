/*
 * Marks the swipe hint as timed out, which makes the combined showSwipeMessageProperty condition
 * false.
 */
package com.dranevio.presentation.screens.imageprocessing

fun ImageProcessingFragmentViewModel.hideSwipeMessageByTimeout() {
    swipeMessageHideByTimeoutProperty.value = true
}
