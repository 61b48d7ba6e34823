/*
 * Groups the scale, offset and rotation values that describe an image's transformation.
 */
package com.dranevio.presentation.screens.background_transformation

data class TransformationState(
    val scaleFactor: Float,
    val basicScale: Float,
    val previewScale: Float,
    val globalOffsetX: Float,
    val globalOffsetY: Float,
    val globalRotation: Float
)
