/*
 * Holds the share screen's three arguments and converts them to and from a Bundle. toBundle writes
 * each array under its own key, and fromBundle reads them back and casts every Parcelable to Uri.
 * fromBundle throws IllegalArgumentException when any key is absent, or when the backgroundless or
 * personality value is null. blendedImageUri alone may be null, but its key must still be present.
 */
package com.dranevio.presentation.screens.share

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavArgs

data class ShareFragmentArgs(
    val backgroundlessImageUri: Array<Uri>,
    val blendedImageUri: Array<Uri>?,
    val personality: Array<String>
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("backgroundlessImageUri", this.backgroundlessImageUri)
        result.putParcelableArray("blendedImageUri", this.blendedImageUri)
        result.putStringArray("personality", this.personality)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShareFragmentArgs {
            // Setting this class loader before reading lets the Parcelable array unmarshal with
            // the app's classes.
            bundle.classLoader = ShareFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("backgroundlessImageUri")) {
                throw IllegalArgumentException("Required argument \"backgroundlessImageUri\" is missing and does not have an android:defaultValue")
            }
            // map returns a List, so toTypedArray rebuilds Array<Uri>, and any element that is not
            // a Uri fails with ClassCastException.
            val _backgroundlessImageUri = bundle.getParcelableArray("backgroundlessImageUri")?.map {
                it as Uri
            }?.toTypedArray()
                ?: throw IllegalArgumentException("Argument \"backgroundlessImageUri\" is marked as non-null but was passed a null value.")
            if (!bundle.containsKey("blendedImageUri")) {
                throw IllegalArgumentException("Required argument \"blendedImageUri\" is missing and does not have an android:defaultValue")
            }
            // Not null-checked, so a present key holding null gives a null blendedImageUri.
            val _blendedImageUri = bundle.getParcelableArray("blendedImageUri")?.map {
                it as Uri
            }?.toTypedArray()
            if (!bundle.containsKey("personality")) {
                throw IllegalArgumentException("Required argument \"personality\" is missing and does not have an android:defaultValue")
            }
            // A missing or null personality array is rejected, but an empty one passes.
            val _personality = bundle.getStringArray("personality")
                ?: throw IllegalArgumentException("Argument \"personality\" is marked as non-null but was passed a null value.")
            return ShareFragmentArgs(_backgroundlessImageUri, _blendedImageUri, _personality)
        }
    }
}
