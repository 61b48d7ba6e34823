/*
 * Logs the failure and sets the same caching error property as the allowed-image path.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.util.Log

internal fun ImageProcessingFragmentViewModel.reportMultipleImageCachingError(error: Throwable) {
    Log.e(log, "Something wend wrong during caching image: ", error)
    imageCachingErrorProperty.value = error
}
