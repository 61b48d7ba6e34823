/*
 * Holds the in-progress image's URI, source label and optional bitmap.
 */
package com.dranevio.data.prefs

import android.graphics.Bitmap
import android.net.Uri

data class ProcessingImage(
    val imageUri: Uri,
    val source: String,
    val bitmap : Bitmap?
)
