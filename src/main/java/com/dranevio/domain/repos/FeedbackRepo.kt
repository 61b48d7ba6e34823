/*
 * Sends feedback with an email and a message, optionally attaching an image.
 */
package com.dranevio.domain.repos

import kotlin.Result

interface FeedbackRepo {
    suspend fun sendFeedback(feedbackReviewNum: Int, email: String, message: String, shouldAttachImage: Boolean): Result<Unit>
}
