/*
 * Logs a caching failure with its stack trace under the view model's tag, then stores it as the
 * caching error.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.util.Log

internal fun ImageProcessingFragmentViewModel.reportImageAllowedCachingError(error: Throwable) {
    Log.e(log, "Something wend wrong during caching image: ", error)
    imageCachingErrorProperty.value = error
}
