/*
 * Raises the image extension error flag by setting it to true.
 */
package com.dranevio.presentation.screens.imageprocessing

internal fun ImageProcessingFragmentViewModel.setImageSelectedExtensionError() {
    imageExtensionErrorProperty.value = true
}
