/*
 * Builds the Navigation component NavDirections used to leave the image-processing screen, each
 * pairing a destination action id with a Bundle of arguments. The private nested data classes hold
 * the values, and their arguments getters build a new Bundle from them on every read. The
 * companion factories are the only way to obtain them, because the nested classes are private and
 * the outer constructor is private too. Bundle keys are fixed strings that the receiving screen
 * must read exactly as written.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranevio.R
import java.io.Serializable

/**
 * Never instantiated; it only groups the companion factory functions and the private direction
 * classes.
 */
class ImageProcessingFragmentDirections private constructor() {

    /**
     * The blendedImageUri array may be null, and putParcelableArray then stores a null value under
     * that key.
     */
    private data class ToShareFragment(
        val backgroundlessImageUri: Array<Uri?>,
        val blendedImageUri: Array<Uri?>?,
        val personality: Array<String>
    ) : NavDirections {

        override val actionId: Int
            get() = R.id.to_share_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("backgroundlessImageUri", backgroundlessImageUri)
                result.putParcelableArray("blendedImageUri", blendedImageUri)
                result.putStringArray("personality", personality)
                return result
            }
    }

    private data class ToBackgroundTransformationFragment(
        val backgroundlessImageUri: Uri,
        val backgroundImagePath: String,
        val backgroundImageCount: Int,
        val isBatchMode: Boolean,
        val isWatermarkNeeded: Boolean,
        val isBlackBgSelected: Boolean
    ) : NavDirections {

        override val actionId: Int
            get() = R.id.to_background_transformation_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // android.net.Uri implements Parcelable, so this check selects putParcelable for
                // the URI.
                if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putParcelable("backgroundless_image_uri", backgroundlessImageUri as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putSerializable("backgroundless_image_uri", backgroundlessImageUri as Serializable)
                } else {
                    throw UnsupportedOperationException(
                        Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // These keys mix snake_case and camelCase, so readers must match each spelling
                // exactly.
                result.putString("background_image_path", backgroundImagePath)
                result.putInt("background_image_count", backgroundImageCount)
                result.putBoolean("isBatchMode", isBatchMode)
                result.putBoolean("isWatermarkNeeded", isWatermarkNeeded)
                result.putBoolean("isBlackBgSelected", isBlackBgSelected)
                return result
            }
    }

    /**
     * Carries the same single "image" key as ToImageChooserFragment but points at a different
     * action id.
     */
    private data class ToCropImageFragment(val image: Array<Uri?>) : NavDirections {

        override val actionId: Int
            get() = R.id.to_crop_image_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("image", image)
                return result
            }
    }

    private data class ToImageChooserFragment(val image: Array<Uri?>) : NavDirections {

        override val actionId: Int
            get() = R.id.to_image_chooser_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putParcelableArray("image", image)
                return result
            }
    }

    companion object {
        /**
         * Returns the NavDirections interface so callers cannot reach the private data class
         * fields.
         */
        fun toShareFragment(
            backgroundlessImageUri: Array<Uri?>,
            blendedImageUri: Array<Uri?>?,
            personality: Array<String>
        ): NavDirections = ToShareFragment(backgroundlessImageUri, blendedImageUri, personality)

        fun toBackgroundTransformationFragment(
            backgroundlessImageUri: Uri,
            backgroundImagePath: String,
            backgroundImageCount: Int,
            isBatchMode: Boolean,
            isWatermarkNeeded: Boolean,
            isBlackBgSelected: Boolean
        ): NavDirections = ToBackgroundTransformationFragment(
                backgroundlessImageUri,
                backgroundImagePath,
                backgroundImageCount,
                isBatchMode,
                isWatermarkNeeded,
                isBlackBgSelected
            )


        /**
         * The purchase destination needs no arguments, so ActionOnlyNavDirections supplies the
         * action id with an empty Bundle.
         */
        fun toPurchaseFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_purchase_fragment)

        fun toCropImageFragment(image: Array<Uri?>): NavDirections = ToCropImageFragment(image)

        /**
         * The Uri array is handed on as given and is only copied into a Bundle when arguments is
         * read.
         */
        fun toImageChooserFragment(image: Array<Uri?>): NavDirections = ToImageChooserFragment(image)
    }
}
