/*
 * Raises the shared image-processing error flag from outside the ViewModel.
 */
package com.dranevio.presentation.screens.imageprocessing

fun ImageProcessingFragmentViewModel.reportImageProcessingError() {
    imageProcessingErrorProperty.value = true
}
