package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri
import com.dranevio.presentation.local.models.ProcessingImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collects and stores multiple images for sharing in batch mode or single image mode
 * Caches them as image files for external sharing
 */
internal suspend fun collectSharingImages(
    viewModel: ImageProcessingFragmentViewModel,
    isBatchMode: Boolean,
    processingImageList: ArrayList<ProcessingImageItem>
) {
    // Batch mode emits three lists that share one order; single mode goes through
    // prepareSharingUris or notifyShareFailed.
    if (isBatchMode) {
        val backgroundlessImageUris = arrayListOf<Uri>()
        val blendedImageUris = arrayListOf<Uri>()
        // Every entry repeats the view model's current personality and transform rather than a
        // per-item value.
        val textTransformParamsSet = arrayListOf<String>()
        // The index keeps cache files distinct, e.g. item 2 writes backgroundless2.png and
        // blended2.png.
        processingImageList.forEachIndexed { index, it ->
            run {
                // Get uri of each backgroundless image
                Thread.sleep(1000)
                val backgroundlessImageUri =
                    viewModel.imageProvider.getCachedImageFileUriFromBitmap(
                        it.image!!,
                        "backgroundless$index.png"
                    )
                // Get uri of each blended image
                Thread.sleep(1000)
                // A transformed blend takes priority over the plain blended image.
                val blendedImageUri =
                    viewModel.imageProvider.getCachedImageFileUriFromBitmap(
                        it.transformBlendedImage ?: (it.blendedImage)!!,
                        "blended${index}.png"
                    )
                // A failed cache write reports a share failure, as in single mode.
                if (backgroundlessImageUri == null || blendedImageUri == null) {
                    withContext(Dispatchers.Main) { notifyShareFailed(viewModel) }
                    return
                }
                // Update shared variable on Main thread from background thread for each image item
                withContext(Dispatchers.Main)
                {
                    // Get both its personality and its transform
                    val textTransform = "${viewModel.backgroundPersonality} ${viewModel.backgroundTransforming}"
                    // The three lists grow together, so position i in each describes the same
                    // item.
                    backgroundlessImageUris.add(backgroundlessImageUri!!)
                    blendedImageUris.add(blendedImageUri!!)
                    textTransformParamsSet.add(textTransform)
                }
            }
        }
        // Emit update
        viewModel.sharingImagesListProperty.value =
            Triple(backgroundlessImageUris, blendedImageUris, textTransformParamsSet)
    } else {
        // Without an original backgroundless image nothing is emitted, not even a failure notice.
        val originalBackgroundlessImage = viewModel.originalBackgroundlessImage ?: return
        // Get uri of original backgroundless image if possible
        val originalBackgroundlessImageUri =
            viewModel.imageProvider.getCachedImageFileUriFromBitmap(originalBackgroundlessImage, "backgroundless.png")
        // A failed cache write reports a share failure instead of preparing URIs.
        if (originalBackgroundlessImageUri == null) {
            withContext(Dispatchers.Main)
            {
                notifyShareFailed(viewModel)
            }
        } else {
            // Blended image is shared only if it exists and differs from the backgroundless one
            val originalBlendedImage = viewModel.originalBlendedImage
            val originalBlendedImageUri = if (originalBlendedImage != null
                && viewModel.originalBackgroundlessImage != originalBlendedImage) {
                viewModel.imageProvider.getCachedImageFileUriFromBitmap(originalBlendedImage,
                    "blended.png")
            } else { null }
            withContext(Dispatchers.Main)
            {
                prepareSharingUris(viewModel, originalBackgroundlessImageUri, originalBlendedImageUri)
            }
        }
    }
}

/**
 * Publishes the single-image pair; without a distinct blend the cutout is shared in its place.
 */
private fun prepareSharingUris(viewModel: ImageProcessingFragmentViewModel, bgLessUri: Uri, blendedUri: Uri?) {
    viewModel.publishSharingImages(bgLessUri, blendedUri ?: bgLessUri)
}

/**
 * Shows the basic error dialog through the view model's error property.
 */
private fun notifyShareFailed(viewModel: ImageProcessingFragmentViewModel) {
    viewModel.errorProperty.value = true
}
