package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap

/**
 * Publishes the obtained original image through the view model property
 */
internal suspend fun setOriginalImage(
    viewModel: ImageProcessingFragmentViewModel,
    originalImage: Bitmap
) {
    // Replaces any previously published original image.
    viewModel.originalImageObtainedProperty.value = originalImage
}
