package com.dranevio.presentation.screens.share

/**
 * Tag string for this screen; its value matches the class name.
 */
const val SHARE_FRAGMENT = "ShareFragment"
