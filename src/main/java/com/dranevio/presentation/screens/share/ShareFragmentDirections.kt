/*
 * Builds the NavDirections for the four destinations the share screen can open. Two private data
 * classes carry Uri arrays, and one of them also a source string, and each read of arguments
 * returns a new Bundle. The feedback and purchase routes take no arguments and use
 * ActionOnlyNavDirections. The private constructor leaves the companion factories as the only way
 * to create directions.
 */
package com.dranevio.presentation.screens.share

import android.net.Uri
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranevio.R

class ShareFragmentDirections private constructor() {
    private data class ToImageChooserFragment(
        val image: Array<Uri>
    ) : NavDirections {
        override val actionId: Int = R.id.to_image_chooser_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("image", this.image)
                return result
            }
    }

    private data class ToImageProcessingFragment(
        val image: Array<Uri>,
        val imageSource: String
    ) : NavDirections {
        override val actionId: Int = R.id.to_image_processing_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("image", this.image)
                result.putString("image_source", this.imageSource)
                return result
            }
    }

    companion object {
        /**
         * Accepts an empty array, which is what start-over passes.
         */
        fun toImageChooserFragment(image: Array<Uri>): NavDirections =
            ToImageChooserFragment(image)

        fun toImageProcessingFragment(image: Array<Uri>, imageSource: String): NavDirections =
            ToImageProcessingFragment(image, imageSource)

        fun toFeedbackFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.to_feedback_fragment)

        fun toPurchaseFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.to_purchase_fragment)
    }
}
