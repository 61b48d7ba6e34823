package com.dranevio.domain.providers

/**
 * Includes the leading dot so it can be appended to a file name; PNG has none.
 */
const val PNG_IDENTIFIER = ".png"
const val TRANSFORMED_CACHED_FILE_NAME = "transformed"
const val BACKGROUNDLESS_CACHED_FILE_NAME = "backgroundless"
const val BLENDED_CACHED_FILE_NAME = "blended"
private const val PNG = "png"
private const val ORIGINAL_CROP_FILE_NAME = "crop_file"
private const val ORIGINAL_LOAD_CROP_FILE_NAME = "load_crop_file"
private const val ORIGINAL_TEMP_FILE_NAME = "temp_file"
private const val OPTIMIZE_SIZE = 500
private const val DEFAULT_COMPRESSION_VALUE = 20
