/*
 * Retrofit multipart POST that sends feedback fields as a part named "params", attaches an
 * optional file part, and returns the raw body.
 */
package com.dranevio.data.network.apis

import com.dranevio.data.network.models.FeedbackApiModel
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FeedbackApi {

    @Multipart
    @POST("api/storage/file/feedback")
    suspend fun sendFeedback(
        @Part("params") params: FeedbackApiModel,
        @Part file: MultipartBody.Part? = null
    ): ResponseBody
}
