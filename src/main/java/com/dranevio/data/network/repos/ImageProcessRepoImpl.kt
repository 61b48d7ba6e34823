package com.dranevio.data.network.repos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dranevio.data.network.apis.ImageProcessApi
import com.dranevio.domain.repos.ImageProcessRepo
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ImageProcessRepoImpl(private val imageProcessApi: ImageProcessApi) : ImageProcessRepo {
    override suspend fun getImageMask(imagePath: String): Result<Bitmap> {
        // Convert the image path to a File object
        val file = File(imagePath)
        // Create a RequestBody for the file
        val requestFile = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        // Create a MultipartBody.Part for the file
        val imagePart = MultipartBody.Part.createFormData("image", file.name, requestFile)

        return try {
            // The server returns the processed image for the "replace_sky" operation as raw bytes.
            val responseBody = imageProcessApi.getProcessedImage("replace_sky", imagePart)
            // decodeStream returns null rather than throwing when the bytes are not an image, so
            // that case is turned into a failure too. use closes the body and its connection.
            val bitmap = responseBody.use { BitmapFactory.decodeStream(it.byteStream()) }
                ?: throw IOException("The server's answer is not an image")
            Result.success(bitmap)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
