/*
 * Nullable background and foreground scale, offset and rotation, saved as JSON per image index.
 */
package com.dranevio.data.prefs

data class ProcessingImagePosition(
    val scaleFactor: Float?,
    val backgroundOffsetX: Float?,
    val backgroundOffsetY: Float?,
    val backgroundRotation: Float?,
    val foregroundScale: Float?,
    val foregroundOffsetX: Float?,
    val foregroundOffsetY: Float?,
    val foregroundRotation: Float?,
)
