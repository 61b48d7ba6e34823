/*
 * When a background is picked, publishes the background-free image Uri paired with that
 * background's path to the view model's transform property; a null Uri changes nothing.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri

import com.dranevio.data.local.models.BackgroundPreviewModel

import kotlin.Pair

private class BackgroundTransformClickedJob(
    private val bgLessUri: Uri?,
    private val model: ImageProcessingFragmentViewModel,
    private val bg: BackgroundPreviewModel
) {

    suspend operator fun invoke() {
        bgLessUri?.let {
            model.backgroundTransformImageProperty.value = Pair(bgLessUri, bg.path)
        }
    }

}
