package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri
import com.dranevio.presentation.show
import com.dranevio.presentation.startHorizontalMovementAnimation

class ProgressStartAction(private val fragment: ImageProcessingFragment) : () -> Unit {

    override fun invoke() {
        with(fragment.binding.progressLine) {
            show()
            startHorizontalMovementAnimation(1000L)
        }
        // imageList must be non-empty with a Uri first, or the index or cast throws.
        fragment.viewModel.onMaskUriObtained(
            fragment.args.imageSource, fragment.imageList[0] as Uri,
            fragment.binding.processingImage.height,
            fragment.binding.processingImage.width,
            0,
        )
    }
}
