/*
 * Publishes a given image Uri to the cached-image property, tagged with the source label
 * "Gallery".
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri

import kotlin.Pair

private class ImageAllowedCachedUriJob(
    private val model: ImageProcessingFragmentViewModel,
    private val uri: Uri
) {

    suspend operator fun invoke() {
        model.cachedImageUriProperty.value = Pair(uri, "Gallery")
    }

}
