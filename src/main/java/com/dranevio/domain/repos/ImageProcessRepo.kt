/*
 * Gets a mask bitmap for an image path, wrapped in a Result.
 */
package com.dranevio.domain.repos

import android.graphics.Bitmap
import kotlin.Result

interface ImageProcessRepo {
    suspend fun getImageMask(imagePath: String): Result<Bitmap>
}
