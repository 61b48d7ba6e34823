/*
 * Moshi-generated adapter target: two integer fields plus email and message strings.
 */
package com.dranevio.data.network.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedbackApiModel(
    val featureQuality: Int,
    val featureType: Int,
    val email: String,
    val message: String
)
