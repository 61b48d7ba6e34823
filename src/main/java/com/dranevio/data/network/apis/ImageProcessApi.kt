/*
 * Retrofit multipart POST whose whole relative path is the flavor argument; it uploads one image
 * part and returns the raw response body.
 */
package com.dranevio.data.network.apis

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface ImageProcessApi {

    @Multipart
    @POST("{flavor}")
    suspend fun getProcessedImage(
        @Path("flavor") flavor: String,
        @Part image: MultipartBody.Part,
    ): ResponseBody

}
