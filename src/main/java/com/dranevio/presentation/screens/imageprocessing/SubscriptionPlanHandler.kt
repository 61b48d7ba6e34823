/*
 * Applies a new subscription plan to the view model. It stores the plan, then recomputes the
 * preview lock flags when a theme is selected.
 */
package com.dranevio.presentation.screens.imageprocessing

import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.data.local.models.BackgroundThemeModel

internal class SubscriptionPlanHandler(
    private val model: ImageProcessingFragmentViewModel
) : (SubscriptionPlan) -> Unit {

    override fun invoke(plan: SubscriptionPlan) {
        model.activeSubscriptionPlanProperty.value = plan

        val theme = model.selectedThemeProperty.value
        // Without a selected theme, only the stored plan changes and previews keep their current
        // flags.
        if (theme == null) return

        // For the free plan, lock states are recomputed for the current theme via
        // mapForBilling.
        if (plan == SubscriptionPlan.FREE) {
            // The with(model) block is needed because mapForBilling is an extension defined within
            // the view model's scope.
            model.imagePreviewsListProperty.value =
                with(model) { imagePreviewsListProperty.value.mapForBilling(theme) }
        } else {
            // Any plan other than FREE marks every preview as free, whatever the theme.
            model.imagePreviewsListProperty.value =
                model.imagePreviewsListProperty.value.map {
                    it.copy(
                        isFree = true
                    )
                }
        }
    }
}
