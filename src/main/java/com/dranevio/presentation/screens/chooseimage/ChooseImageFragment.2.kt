package com.dranevio.presentation.screens.chooseimage

const val CHOOSE_IMAGE_FRAGMENT = "ChooseImageFragment"
private const val TEMP_IMAGE_FILE_NAME = "tmp_image_file"
/**
 * The extension keeps its leading dot, so it is appended unchanged.
 */
private const val TEMP_IMAGE_FILE_EXT = ".png"
