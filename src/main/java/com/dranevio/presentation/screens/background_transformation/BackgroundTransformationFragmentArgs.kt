/*
 * Holds the six navigation arguments for the background transformation screen and converts them to
 * and from an Android Bundle under fixed string keys. toBundle writes every field under its key.
 * The companion's fromBundle reads them back, checking each key in the same order and throwing
 * IllegalArgumentException at the first one that is absent or whose non-null value is null. Both
 * methods must use identical key spellings, or a bundle written by one cannot be read by the
 * other.
 */
package com.dranevio.presentation.screens.background_transformation

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class BackgroundTransformationFragmentArgs(
    val backgroundlessImageUri : Uri,
    val backgroundImagePath : String,
    val backgroundImageCount : Int,
    val isBatchMode : Boolean,
    val isWatermarkNeeded : Boolean,
    val isBlackBgSelected : Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Uri implements Parcelable on Android, so this branch is the one taken; the Serializable
        // and exception branches are generic fallbacks for argument types that are not Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
            result.putParcelable("backgroundless_image_uri", this.backgroundlessImageUri)
        } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
            result.putSerializable("backgroundless_image_uri", this.backgroundlessImageUri as Serializable?)
        } else {
            throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        result.putString("background_image_path", this.backgroundImagePath)
        result.putInt("background_image_count", this.backgroundImageCount)
        // These three flag keys are camelCase while the earlier ones are snake_case; fromBundle
        // relies on exactly these spellings.
        result.putBoolean("isBatchMode", this.isBatchMode)
        result.putBoolean("isWatermarkNeeded", this.isWatermarkNeeded)
        result.putBoolean("isBlackBgSelected", this.isBlackBgSelected)
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): BackgroundTransformationFragmentArgs {
            // Setting the class loader before any read lets the Parcelable Uri be unmarshalled
            // from a bundle that arrived through a parcel.
            bundle.classLoader = BackgroundTransformationFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("backgroundless_image_uri")) {
                throw IllegalArgumentException("Required argument \"backgroundless_image_uri\" is missing and does not have an android:defaultValue")
            } else if (!Parcelable::class.java.isAssignableFrom(Uri::class.java) && !Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            } else {
                // A key can be present with a null value, so the nullable cast passes and the
                // elvis turns null into the non-null error.
                val backgroundlessImageUri: Uri = bundle.get("backgroundless_image_uri") as Uri?
                    ?: throw IllegalArgumentException("Argument \"backgroundless_image_uri\" is marked as non-null but was passed a null value.")

                if (!bundle.containsKey("background_image_path")) {
                    throw IllegalArgumentException("Required argument \"background_image_path\" is missing and does not have an android:defaultValue")
                } else {
                    val backgroundImagePath : String? = bundle.getString("background_image_path")
                    if (backgroundImagePath == null) {
                        throw IllegalArgumentException("Argument \"background_image_path\" is marked as non-null but was passed a null value.")
                    } else if (!bundle.containsKey("background_image_count")) {
                        throw IllegalArgumentException("Required argument \"background_image_count\" is missing and does not have an android:defaultValue")
                    } else {
                        // containsKey was checked above, but getInt still returns 0 if the stored
                        // value is not an Int; the count itself is not range-checked.
                        val backgroundImageCount: Int = bundle.getInt("background_image_count")
                        if (!bundle.containsKey("isBatchMode")) {
                            throw IllegalArgumentException("Required argument \"isBatchMode\" is missing and does not have an android:defaultValue")
                        } else {
                            // Like getInt, getBoolean falls back to false for a value of another
                            // type.
                            val isBatchMode: Boolean = bundle.getBoolean("isBatchMode")
                            if (!bundle.containsKey("isWatermarkNeeded")) {
                                throw IllegalArgumentException("Required argument \"isWatermarkNeeded\" is missing and does not have an android:defaultValue")
                            } else {
                                val isWatermarkNeeded : Boolean = bundle.getBoolean("isWatermarkNeeded")
                                if (!bundle.containsKey("isBlackBgSelected")) {
                                    throw IllegalArgumentException("Required argument \"isBlackBgSelected\" is missing and does not have an android:defaultValue")
                                } else {
                                    // Arguments are positional and must follow the constructor's
                                    // order: uri, path, count, batch, watermark, then black
                                    // background.
                                    return BackgroundTransformationFragmentArgs(backgroundlessImageUri, backgroundImagePath, backgroundImageCount, isBatchMode,isWatermarkNeeded, bundle.getBoolean("isBlackBgSelected"))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
