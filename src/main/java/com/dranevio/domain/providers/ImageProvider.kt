package com.dranevio.domain.providers

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.dranevio.R
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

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
private const val FILE_PROVIDER_AUTHORITY = "com.dranevio.replacesky.provider"
private val ALLOWED_MIME_TYPES = setOf("image/jpeg", "image/$PNG")

/**
 * Reads, caches, scales, cuts out and saves the app's images. Cached files are PNGs in the cache
 * dir.
 */
class ImageProvider(private val context: Context) {

    private val contentResolver = context.contentResolver

    /**
     * Trusts the type the provider declares; an unknown or non-image type is read from the content.
     */
    fun checkAllowedImageFormatFromGallery(uri: Uri): Boolean =
        (contentResolver.getType(uri)?.takeIf { it.startsWith("image/") } ?: readMimeType(uri)) in
                ALLOWED_MIME_TYPES

    /**
     * The format is read from the content, since a camera file's name need not match it.
     */
    fun checkAllowedImageFormat(uri: Uri): Boolean = readMimeType(uri) in ALLOWED_MIME_TYPES

    /**
     * Stores the upright image as temp_file<imageCount>.png and returns its file Uri.
     */
    fun cacheOriginalImage(uri: Uri, imageCount: Int): Result<Uri> =
        cacheImage(uri, "$ORIGINAL_TEMP_FILE_NAME$imageCount")

    fun getCachedOriginalImageFilePath(imageCount: Int): String? =
        getOriginalCachedImageFile(imageCount)?.path

    /**
     * Null until cacheOriginalImage has stored that image.
     */
    fun getOriginalCachedImageFile(imageCount: Int): File? =
        File(context.cacheDir, "$ORIGINAL_TEMP_FILE_NAME$imageCount$PNG_IDENTIFIER").takeIf { it.exists() }

    /**
     * A file Uri gives its path; other content is copied into the files dir under a name taken
     * from the Uri, so the same pick gives the same path. Unreadable content gives "".
     */
    fun getRealPath(uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path.orEmpty()
        return runCatching {
            val file = File(context.filesDir, "custom_background_${uri.toString().hashCode().toUInt()}")
            contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.path
        }.getOrDefault("")
    }

    /**
     * Full size, turned upright by the EXIF orientation. Throws when the content is not an image.
     */
    fun getBitmapFromUri(uri: Uri): Bitmap {
        val bitmap = checkNotNull(contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }) {
            "Cannot decode $uri"
        }
        val degrees = contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun getBitmapFromUriWithOptimization(uri: Uri): Bitmap =
        getBitmapWithOptimization(getBitmapFromUri(uri))

    /**
     * Scaled so that the longest side is OPTIMIZE_SIZE, keeping the aspect ratio.
     */
    fun getBitmapWithOptimization(bitmap: Bitmap): Bitmap {
        val scale = OPTIMIZE_SIZE.toFloat() / max(bitmap.width, bitmap.height)
        return Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * scale).roundToInt()),
            max(1, (bitmap.height * scale).roundToInt()),
            true
        )
    }

    /**
     * Mask convention: white (255) keeps the photo's pixel, black (0) is sky and becomes
     * transparent. The mask is stretched to the photo's size; its red channel becomes the alpha.
     * The watermark, if asked for, is drawn waterMarkWidth x waterMarkHeight at the bottom right.
     * Null when blending fails.
     */
    fun blendBitmapWithMask(
        bitmap: Bitmap,
        mask: Bitmap,
        needToApplyWaterMask: Boolean,
        waterMarkHeight: Int,
        waterMarkWidth: Int
    ): Bitmap? = runCatching {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val maskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(FloatArray(20).apply { this[15] = 1f })
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        canvas.drawBitmap(mask, null, Rect(0, 0, result.width, result.height), maskPaint)
        if (needToApplyWaterMask) {
            ContextCompat.getDrawable(context, R.drawable.premium_watermark)!!.apply {
                setBounds(result.width - waterMarkWidth, result.height - waterMarkHeight, result.width, result.height)
                draw(canvas)
            }
        }
        result
    }.getOrNull()

    /**
     * Writes the bitmap as a PNG of that name in the cache dir and returns its FileProvider Uri.
     */
    fun getCachedImageFileUriFromBitmap(bitmap: Bitmap, fileName: String): Uri {
        val file = File(context.cacheDir, fileName)
        writePng(bitmap, file)
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
    }

    /**
     * A crop result is stored as crop_file<index>.png, an image prepared for cropping as
     * load_crop_file<index>.png; returns the file Uri.
     */
    fun cacheCropImage(uri: Uri, index: Int, isCropResult: Boolean): Result<Uri> =
        cacheImage(uri, "${if (isCropResult) ORIGINAL_CROP_FILE_NAME else ORIGINAL_LOAD_CROP_FILE_NAME}$index")

    /**
     * Adds the image to the shared Pictures collection: a PNG when free (backgroundless, keeps
     * transparency), otherwise a JPEG with DEFAULT_COMPRESSION_VALUE percent compression.
     */
    fun saveBitmapToExternalAppImageDirectory(
        bitmap: Bitmap,
        displayName: String,
        isFreeImage: Boolean
    ): Result<Unit> = runCatching {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, if (isFreeImage) "image/$PNG" else "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val imageUri = checkNotNull(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
        checkNotNull(contentResolver.openOutputStream(imageUri)).use {
            val format = if (isFreeImage) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            check(bitmap.compress(format, 100 - DEFAULT_COMPRESSION_VALUE, it))
        }
    }

    private fun cacheImage(uri: Uri, fileName: String): Result<Uri> = runCatching {
        val file = File(context.cacheDir, "$fileName$PNG_IDENTIFIER")
        writePng(getBitmapFromUri(uri), file)
        Uri.fromFile(file)
    }

    private fun writePng(bitmap: Bitmap, file: File) {
        file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.PNG, DEFAULT_COMPRESSION_VALUE, it)) }
    }

    private fun readMimeType(uri: Uri): String? = runCatching {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        options.outMimeType
    }.getOrNull()
}
