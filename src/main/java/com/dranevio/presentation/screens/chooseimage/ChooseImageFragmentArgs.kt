/*
 * Carries the array of image URIs passed to this screen. It writes the array into a Bundle under
 * the key "image" and reads it back. fromBundle throws IllegalArgumentException when the key is
 * missing or its array is null.
 */
package com.dranevio.presentation.screens.chooseimage

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs

data class ChooseImageFragmentArgs(
    val image: Array<Uri>
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putParcelableArray("image", image)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChooseImageFragmentArgs {
            // Sets the class loader before reading so that the parcelled entries are unmarshalled
            // with this class's loader.
            bundle.classLoader = ChooseImageFragmentArgs::class.java.classLoader
            val __image: Array<Uri>
            if (bundle.containsKey("image")) {
                // Each element is cast to Uri, so any element of another type throws
                // ClassCastException.
                val array = bundle.getParcelableArray("image")?.map { it as Uri }?.toTypedArray()
                __image = array ?: throw IllegalArgumentException("Argument \"image\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            return ChooseImageFragmentArgs(image = __image)
        }
    }
}
