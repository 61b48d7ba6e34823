/*
 * Review ratings, each carrying the integer sent with the feedback.
 */
package com.dranevio.presentation.screens.feedback

enum class FeedbackReviewType(val num: Int) {
    BAD(0),
    NORMAL(1),
    GOOD(2)
}
