/*
 * Sends a feedback form to the server and can attach the cached original image as a multipart
 * "file" part. The outcome comes back as a Result instead of being thrown.
 */
package com.dranevio.data.network.repos

import com.dranevio.data.network.apis.FeedbackApi
import com.dranevio.data.network.models.FeedbackApiModel
import com.dranevio.domain.providers.ImageProvider
import com.dranevio.domain.repos.FeedbackRepo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class FeedbackRepoImpl(
    private val feedbackApi: FeedbackApi,
    private val imageProvider: ImageProvider
): FeedbackRepo {
    override suspend fun sendFeedback(
        feedbackReviewNum: Int,
        email: String,
        message: String,
        shouldAttachImage: Boolean
    ): Result<Unit> {

        val originalFilePart = if (shouldAttachImage){
            // If an attachment is requested but the cached image at index 0 is missing, this
            // returns a failure before any network call is made.
            val cachedImageFile = imageProvider.getOriginalCachedImageFile(0) ?: return Result.failure(RuntimeException("Original image not exists"))
            MultipartBody.Part.createFormData("file", cachedImageFile.name, cachedImageFile.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        } else null

        // featureType is fixed at 1 for every feedback request sent from here.
        val feedbackApiModel = FeedbackApiModel(feedbackReviewNum, featureType = 1, email, message)

        // Any exception from either API call, such as a network error, becomes Result.failure. The
        // call's return value is never inspected.
        return try {
            // Falls back to a request without attachment when there is no part or no response body
            originalFilePart?.let { feedbackApi.sendFeedback(feedbackApiModel, originalFilePart) } ?: feedbackApi.sendFeedback(feedbackApiModel)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
