/*
 * Raises the mask processing error flag, a boolean kept apart from the network error property.
 */
package com.dranevio.presentation.screens.imageprocessing

internal fun ImageProcessingFragmentViewModel.setMaskProcessingError() {
    imageProcessingErrorProperty.value = true
}
