/*
 * Publishes both result URIs together with a caption made of the two background values joined by a
 * space.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri

internal fun ImageProcessingFragmentViewModel.publishSharingImages(bgLessUri: Uri, blendedUri: Uri) {
    sharingImagesProperty.value =
        Triple(bgLessUri, blendedUri, "$backgroundPersonality $backgroundTransforming")
}
