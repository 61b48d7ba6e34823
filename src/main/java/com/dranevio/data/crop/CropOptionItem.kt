/*
 * Holds one crop choice for display; only isSelected can change after creation.
 */
package com.dranevio.data.crop

import android.graphics.drawable.Drawable

data class CropOptionItem(
    val optionName: String,
    val optionImage: Drawable?,
    val optionAspectRatio: Int = 0,
    var isSelected: Boolean = false
)
