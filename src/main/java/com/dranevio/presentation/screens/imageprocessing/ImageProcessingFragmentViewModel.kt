package com.dranevio.presentation.screens.imageprocessing

private const val CUSTOM_BG_LIST_MIN_SIZE = 2
/**
 * Read as milliseconds, 3000L is three seconds.
 */
private const val SWIPE_MESSAGE_DELAY = 3000L
