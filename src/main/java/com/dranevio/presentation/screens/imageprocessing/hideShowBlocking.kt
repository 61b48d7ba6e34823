/*
 * Turns the blocking indicator off by setting its flag to false.
 */
package com.dranevio.presentation.screens.imageprocessing

internal fun ImageProcessingFragmentViewModel.hideShowBlocking() {
    showBlockingProperty.value = false
}
