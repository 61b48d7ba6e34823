/*
 * Passes an externally produced backgroundless bitmap through the ViewModel's store, publish and
 * duration-tracking step.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap

fun ImageProcessingFragmentViewModel.notifyBackgroundlessImage(backgroundless: Bitmap) {
    backgroundlessImageObtained(backgroundless)
}
