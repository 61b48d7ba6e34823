/*
 * Decodes each URI twice, once in full and once optimized, filling the view model's original list
 * per image and publishing the optimized list once after the loop.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadOriginalBitmaps(
    viewModel: ImageProcessingFragmentViewModel,
    imageList: ArrayList<Uri>,
    bitmapList: ArrayList<Bitmap>
) {
    imageList.forEach { currentUri ->
        val originalBitmap = viewModel.imageProvider.getBitmapFromUri(currentUri)
        // Update on Main thread this variable from background thread
        withContext(Dispatchers.Main) {
            // The property must already hold a list, or this throws.
            viewModel.originalImageObtainedListProperty.value!!.add(originalBitmap)
        }
        // Entries keep the order of imageList.
        bitmapList.add(
            viewModel.imageProvider.getBitmapFromUriWithOptimization(
                currentUri
            )
        )
    }
    // Update once on Main thread common list
    withContext(Dispatchers.Main) {
        // The caller's list object itself is published, not a copy.
        viewModel.optimizedOriginalImageObtainedListProperty.value = bitmapList
    }
}
