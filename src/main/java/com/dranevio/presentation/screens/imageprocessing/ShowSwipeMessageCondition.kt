/*
 * True only in viewer mode when the swipe message has not timed out, has not been shown yet and no
 * dialog is presented.
 */
package com.dranevio.presentation.screens.imageprocessing

object ShowSwipeMessageCondition :
    (
    Boolean,
    Boolean,
    Boolean,
    Boolean
    ) -> Boolean {

    override fun invoke(
        currentModeIsViewer: Boolean,
        swipeMessageHideByTimeout: Boolean,
        dialogPresented: Boolean,
        swipeMessageWasShown: Boolean
    ): Boolean =
        currentModeIsViewer && !swipeMessageHideByTimeout && !swipeMessageWasShown && !dialogPresented
}
