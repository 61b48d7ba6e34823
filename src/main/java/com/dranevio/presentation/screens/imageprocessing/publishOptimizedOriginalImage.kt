/*
 * Publishes the given bitmap as the optimized original as-is, without optimizing it further.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap

fun ImageProcessingFragmentViewModel.publishOptimizedOriginalImage(original: Bitmap) {
    optimizedOriginalImageObtainedProperty.value = original
}
