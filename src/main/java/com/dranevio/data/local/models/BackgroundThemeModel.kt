package com.dranevio.data.local.models

/**
 * Identifies a background theme by id and title, unselected by default.
 */
data class BackgroundThemeModel(val id: String, val title: String, val isSelected: Boolean = false)
