/*
 * Declares storage for the image being processed, its position and the active subscription plan.
 */
package com.dranevio.domain.prefs

import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.prefs.ProcessingImage
import com.dranevio.data.prefs.ProcessingImagePosition

interface PreferencesRepo {

    fun setProcessingImage(image: ProcessingImage?)
    fun getProcessingImage(): ProcessingImage?
    fun getActiveSubscription(): SubscriptionPlan
    /**
     * Takes the plan as a String, while getActiveSubscription returns a SubscriptionPlan.
     */
    fun setActiveSubscription(subscription: String)
    fun setProcessingImagePosition(imagePosition: ProcessingImagePosition?, index: Int)
    fun getProcessingImagePosition(imageCount: Int): ProcessingImagePosition?
}
