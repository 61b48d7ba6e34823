/*
 * Builds NavDirections for two navigation actions. One carries the image URI array and an image
 * source string; the other carries no arguments.
 */
package com.dranevio.presentation.screens.chooseimage

import android.net.Uri
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranevio.R

class ChooseImageFragmentDirections private constructor() {
    private data class ToImageProcessingFragment(
        val image: Array<Uri>,
        val imageSource: String
    ) : NavDirections {

        override val actionId: Int
            get() = R.id.to_image_processing_fragment

        /**
         * A new Bundle is built on every read, keyed "image" and "image_source", and the receiving
         * destination must use the same keys.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putParcelableArray("image", image)
                putString("image_source", imageSource)
            }
    }

    companion object {
        fun toImageProcessingFragment(
            image: Array<Uri>,
            imageSource: String
        ): NavDirections = ToImageProcessingFragment(image, imageSource)

        /**
         * The purchase action passes no arguments, so the plain action-only directions object is
         * enough.
         */
        fun toPurchaseFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_purchase_fragment)
    }
}
