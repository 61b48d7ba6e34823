/*
 * Billing views show only for the FREE plan with a processed preview present, e.g. (FREE, bitmap)
 * → true, (PRO, bitmap) or (FREE, null) → false.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.graphics.Bitmap
import com.dranevio.data.billing.SubscriptionPlan

object ShowBillingViewsCondition : (SubscriptionPlan, Bitmap?) -> Boolean {
    override fun invoke(
        currentPlan: SubscriptionPlan,
        scaledProcessedImagePreview: Bitmap?
    ) = (scaledProcessedImagePreview != null) && (currentPlan == SubscriptionPlan.FREE)
}
