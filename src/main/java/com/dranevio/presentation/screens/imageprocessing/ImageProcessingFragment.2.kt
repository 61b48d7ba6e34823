package com.dranevio.presentation.screens.imageprocessing

/**
 * const values are inlined at compile time wherever they are referenced.
 */
const val CROPPED_FG = "CROPPED_FG"
const val CROPPED_BG = "CROPPED_BG"
