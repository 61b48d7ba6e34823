/*
 * Carries the image screen's navigation arguments, an array of image Uris and a source string, and
 * converts them to and from a Bundle. toBundle and fromBundle must use the same keys, image and
 * image_source. fromBundle rejects a missing key or a null value for either one with
 * IllegalArgumentException.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * This is a data class holding an Array, so equals and hashCode compare image by reference, not by
 * its contents.
 */
data class ImageProcessingFragmentArgs(
    val image: Array<Uri>,
    val imageSource: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("image", this.image)
        result.putString("image_source", this.imageSource)
        return result
    }

    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageProcessingFragmentArgs {
            // Sets the class loader so that the parcelable Uri array can be read back.
            bundle.classLoader = ImageProcessingFragmentArgs::class.java.classLoader
            val __image: Array<Uri>?
            if (bundle.containsKey("image")) {
                val __parcelables = bundle.getParcelableArray("image")
                if (__parcelables != null) {
                    __image = Array(__parcelables.size) {
                        // Each element must be a Uri, or the cast throws ClassCastException.
                        __parcelables[it] as Uri
                    }
                } else {
                    __image = null
                }
            } else {
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            // A present image key whose array is null ends up here.
            if (__image == null) {
                throw IllegalArgumentException("Argument \"image\" is marked as non-null but was passed a null value.")
            }
            val __imageSource : String?
            if (bundle.containsKey("image_source")) {
                __imageSource = bundle.getString("image_source")
            } else {
                throw IllegalArgumentException("Required argument \"image_source\" is missing and does not have an android:defaultValue")
            }
            if (__imageSource == null) {
                throw IllegalArgumentException("Argument \"image_source\" is marked as non-null but was passed a null value.")
            }
            return ImageProcessingFragmentArgs(__image, __imageSource)
        }
    }
}
