/*
 * Routes a chosen background to the view model. In batch mode the Uri and path pair is appended to
 * a shared temporary list, and otherwise it replaces the single transform property. A null Uri is
 * ignored.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri

import com.dranevio.data.local.models.BackgroundPreviewModel

import kotlin.Pair

internal class BatchBackgroundTransformJob(
    private val bgLessUri: Uri?,
    private val model: ImageProcessingFragmentViewModel,
    private val bg: BackgroundPreviewModel
) {

    suspend operator fun invoke() {
        bgLessUri?.let {
            if (model.isBatchMode) {
                model.bgTransformPairTempList.add(Pair(bgLessUri, bg.path))
                // Publishes the whole accumulated list, so observers receive every pair added so
                // far and not only the new one.
                model.backgroundTransformImagePropertyList.value = model.bgTransformPairTempList
            } else {
                model.backgroundTransformImageProperty.value = Pair(bgLessUri, bg.path)
            }
        }
    }

}
