/*
 * Image item passed between Android components as a Parcelable, holding source, blended and
 * transformed bitmaps, location and processing flag.
 */
package com.dranevio.presentation.local.models

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ProcessingImageItem(
    var image: Bitmap? = null,
    var blendedImage: Bitmap? = null,
    var transformBlendedImage: Bitmap? = null,
    var imageUri: Uri? = null,
    var imagePath: String? = null,
    var isProcessing: Boolean
) : Parcelable {
    /**
     * Fields must be read in exactly the order writeToParcel writes them, and a nonzero byte
     * becomes true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    /**
     * Null bitmaps, URI or path are written as null markers, so they come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(blendedImage, flags)
        parcel.writeParcelable(transformBlendedImage, flags)
        parcel.writeParcelable(imageUri, flags)
        parcel.writeString(imagePath)
        parcel.writeByte(if (isProcessing) 1 else 0)
    }

    /**
     * 0 declares no file descriptors in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it compiles to the static field Android looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ProcessingImageItem> {
        override fun createFromParcel(parcel: Parcel): ProcessingImageItem {
            return ProcessingImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ProcessingImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
