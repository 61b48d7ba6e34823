package com.dranevio.presentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import kotlin.math.max

/**
 * Draws the background center-cropped to the size of backgroundlessBitmap, then
 * backgroundlessBitmap over it. The result takes the foreground's width, height and config.
 */
fun createSingleImageFromMultipleWithCenterCrop(
    backgroundBitmap: Bitmap,
    backgroundlessBitmap: Bitmap
): Bitmap? {
    return scaleCenterCrop(
        source = backgroundBitmap,
        newHeight = backgroundlessBitmap.height,
        newWidth = backgroundlessBitmap.width
    )?.let {
        Bitmap.createBitmap(
            backgroundlessBitmap.width,
            backgroundlessBitmap.height,
            backgroundlessBitmap.config
        ).apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(it, 0f, 0f, null)
            // Drawn second so the foreground's opaque pixels cover the background and its
            // transparent pixels let the background show.
            canvas.drawBitmap(backgroundlessBitmap, 0f, 0f, null)
        }
    }
}

/*
 * Returns a centered scaled version of the source bitmap
 */
fun scaleCenterCrop(source: Bitmap, newHeight: Int, newWidth: Int): Bitmap? {
    val sourceWidth = source.width
    val sourceHeight = source.height

    // Compute the scaling factors to fit the new height and width, respectively.
    // To cover the final image, the final scaling will be the bigger
    // of these two.
    val xScale = newWidth.toFloat() / sourceWidth
    val yScale = newHeight.toFloat() / sourceHeight
    // The larger factor makes the scaled source cover both sides. For example, a 200x100 source
    // into 100x100 gives xScale 0.5, yScale 1 and scale 1.
    val scale = max(xScale, yScale)

    // Upper left coordinates of the centered region of the source bitmap
    // that covers the new size once scaled
    val left = (sourceWidth - newWidth / scale) / 2
    // Same example: left = (200 - 100 / 1) / 2 = 50 and top = (100 - 100 / 1) / 2 = 0.
    val top = (sourceHeight - newHeight / scale) / 2

    val matrix = Matrix().apply {
        setScale(scale, scale)
    }

    // The crop is newWidth / scale by newHeight / scale, so the matrix scales it to about newWidth
    // x newHeight. Truncating to Int can shift this by a pixel.
    return Bitmap.createBitmap(
        source,
        left.toInt(),
        top.toInt(),
        (sourceWidth - left * 2).toInt(),
        (sourceHeight - 2 * top).toInt(),
        matrix,
        true
    )
}

fun getBitmapFromUri(uri: Uri, context: Context): Bitmap? {
    // ImageDecoder exists only from API 28. Older releases use the deprecated MediaStore call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(
                context.contentResolver,
                uri
            )
        )
    } else {
        @Suppress("DEPRECATION")
        MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
    }
}
