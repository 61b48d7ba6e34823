/*
 * Carries the array of image Uris handed to the crop screen and converts it to and from a Bundle
 * under the key "image", with fromBundle undoing toBundle. Reading fails with
 * IllegalArgumentException when the key is absent or holds null.
 */
package com.dranevio.presentation.screens.cropImage

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavArgs

data class CropImageFragmentArgs(
        val image: Array<Uri>
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("image", image)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CropImageFragmentArgs {
            // Points the bundle at this class's loader so the parcelable Uris can be unmarshalled.
            bundle.classLoader = CropImageFragmentArgs::class.java.classLoader
            val __image : Array<Uri>?
            if (bundle.containsKey("image")) {
                // Each element is cast to Uri, so a non-Uri entry throws ClassCastException.
                __image = bundle.getParcelableArray("image")?.map { it as Uri }?.toTypedArray()
                if (__image == null) {
                    throw IllegalArgumentException("Argument \"image\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            return CropImageFragmentArgs(__image)
        }
    }
}
