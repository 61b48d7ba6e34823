/*
 * Sends gallery URIs on for processing only if all of them pass the format check; otherwise it
 * sets the extension error flag.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageProcessingFragmentViewModel.checkMultipleImagesFromGallery(uriList: List<Uri>) {
    // Every image is checked before the results are evaluated
    if (uriList.map { imageProvider.checkAllowedImageFormatFromGallery(it) }.all { it }) {
        // An empty list also reaches here, because all on no items is true.
        onMultipleImageAllowedToProcessing(uriList)
    } else {
        withContext(Dispatchers.Main) { imageExtensionErrorProperty.value = true }
    }
}
