/*
 * Shows the progress line and starts its movement animation, then asks the view model for a mask
 * of the first image. The request uses the processing view's current size and passes height before
 * width.
 */
package com.dranevio.presentation.screens.imageprocessing

import com.dranevio.presentation.show
import com.dranevio.presentation.startHorizontalMovementAnimation

class ProgressStartAction(private val fragment: ImageProcessingFragment) : () -> Unit {

    override fun invoke() {
        with(fragment.binding.progressLine) {
            show()
            startHorizontalMovementAnimation(1000L)
        }
        // imageList must be non-empty, or the index throws.
        fragment.viewModel.onMaskUriObtained(
            fragment.args.imageSource, fragment.imageList[0],
            fragment.binding.processingImage.height,
            fragment.binding.processingImage.width,
            0,
        )
    }
}
