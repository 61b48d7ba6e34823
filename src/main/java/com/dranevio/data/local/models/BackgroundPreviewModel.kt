package com.dranevio.data.local.models

/**
 * Describes one background thumbnail by file path, unselected and free by default.
 */
data class BackgroundPreviewModel(val path: String, val isSelected: Boolean = false, val isFree:Boolean = true)
