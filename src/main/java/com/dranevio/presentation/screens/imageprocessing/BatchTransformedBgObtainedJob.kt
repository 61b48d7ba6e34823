/*
 * Writes each blended bitmap of a batch to a cached PNG file and publishes the resulting Uris for
 * cropping. It then clears the blocking flag on the main thread. Output index i always matches
 * bitmap index i.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BatchTransformedBgObtainedJob(
    private val bitmapList: ArrayList<Bitmap?>,
    private val model: ImageProcessingFragmentViewModel
) {

    suspend operator fun invoke() {

        val list = arrayListOf<Uri>()

        bitmapList.forEachIndexed { i, bitmap ->
            if (bitmap == null) {
                // An empty Uri keeps the positions aligned with the bitmap list
                list.add(Uri.parse(""))
            } else {
                // The index gives each bitmap a distinct file name, so index 2 becomes
                // blended2.png.
                val fileUri = model.imageProvider.getCachedImageFileUriFromBitmap(
                    bitmap, "blended$i.png"
                )

                list.add(fileUri)
            }
        }

        model.cachedBatchImageForCropProperty.value = list

        // Only the reset is switched to the main dispatcher, while caching runs in the caller's
        // context.
        withContext(Dispatchers.Main) {
            BatchShowBlockingReset(model)()
        }

    }

}
