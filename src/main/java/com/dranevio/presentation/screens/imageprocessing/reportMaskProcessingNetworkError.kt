/*
 * Stores a mask processing network failure in its error property; nothing is logged.
 */
package com.dranevio.presentation.screens.imageprocessing

internal fun ImageProcessingFragmentViewModel.reportMaskProcessingNetworkError(error: Throwable) {
    imageProcessingNetworkErrorProperty.value = error
}
