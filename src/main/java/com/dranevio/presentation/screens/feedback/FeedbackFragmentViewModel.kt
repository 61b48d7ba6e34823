/*
 * Holds the feedback form state, checks the email and sends the feedback through the repo. The UI
 * first reports the review rating and the image-attachment choice, which are kept in private
 * fields. onSubmitClicked then sets either an email error message id or the form-valid flag.
 * onFormSuccessfullyValidated sends the stored values without re-checking the email, and posts the
 * outcome to the dialog properties and analytics.
 */
package com.dranevio.presentation.screens.feedback

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.R
import com.dranevio.data.analytics.AnalyticsTracker
import com.dranevio.domain.repos.FeedbackRepo
import com.dranevio.presentation.isValidEmail
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackFragmentViewModel(
    private val feedbackRepo: FeedbackRepo,
    val analyticsTracker: AnalyticsTracker
) : ViewModel() {
    // Log tag resolved lazily to the simple class name
    private val log by object : ReadOnlyProperty<Any?, String> {
        private var tag = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = FeedbackFragmentViewModel::class.java.simpleName
            }
            return tag
        }
    }

    val emailProperty: MutableProperty<String> = propertyOf("")
    val emailErrorProperty: MutableProperty<Int?> = triggerPropertyOf(null)
    val messageProperty: MutableProperty<String> = propertyOf("")

    val showSuccessDialogProperty: MutableProperty<Boolean> = triggerPropertyOf(false)
    val showFeedbackSendingErrorDialogProperty: MutableProperty<Throwable?> =
        triggerPropertyOf(null)
    val isFormValidProperty: MutableProperty<Boolean> = triggerPropertyOf(false)

    /**
     * Until the UI reports otherwise, sends use NORMAL (num 1) with the image attachment included.
     */
    private var reviewType: FeedbackReviewType = FeedbackReviewType.NORMAL
    private var isCheckedImageAttachment: Boolean = true

    fun onReviewChanged(type: FeedbackReviewType) {
        reviewType = type
    }

    fun onImageAttachmentCheckedClicked(isChecked: Boolean) {
        isCheckedImageAttachment = isChecked
    }

    /**
     * The empty check runs first, so an empty email always gets its own message and never reaches
     * isValidEmail.
     */
    fun onSubmitClicked() {
        when {
            emailProperty.value.isEmpty() ->
                emailErrorProperty.value = R.string.feedback_empty_email_message

            !isValidEmail(emailProperty.value) ->
                emailErrorProperty.value = R.string.feedback_incorrect_email_message

            else -> isFormValidProperty.value = true
        }
    }

    fun onFormSuccessfullyValidated() {
        viewModelScope.launch(Dispatchers.IO) {
            // The rating goes out as its integer, e.g. GOOD is sent as 2.
            feedbackRepo.sendFeedback(
                reviewType.num,
                emailProperty.value,
                messageProperty.value,
                isCheckedImageAttachment

            ).onSuccess {
                // The send runs on the IO dispatcher, so the result is switched back to Main
                // before writing properties.
                withContext(Dispatchers.Main) {
                    showSuccessDialogProperty.value = true
                    analyticsTracker.trackEvent("Feedback", "Sending", "Complete")
                }
            }.onFailure { error ->
                Log.e(log, "An error occurred during sending feedback:", error)
                // The error is logged on the IO thread, then the same Throwable is handed to the
                // error-dialog property.
                withContext(Dispatchers.Main) {
                    showFeedbackSendingErrorDialogProperty.value = error
                    analyticsTracker.trackError(error, "Server Error")
                }
            }
        }
    }
}
