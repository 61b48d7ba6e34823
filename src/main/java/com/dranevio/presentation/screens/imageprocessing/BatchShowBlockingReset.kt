/*
 * Clears the view model's blocking flag after batch processing ends.
 */
package com.dranevio.presentation.screens.imageprocessing

internal class BatchShowBlockingReset(private val model: ImageProcessingFragmentViewModel) {

    suspend operator fun invoke() {
        model.showBlockingProperty.value = false
    }

}
