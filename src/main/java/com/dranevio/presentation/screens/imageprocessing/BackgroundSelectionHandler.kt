/*
 * Takes a chosen Uri and string pair and navigates to the background transformation screen,
 * passing two flags read from the view model's current plan and selected preview.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri
import androidx.navigation.fragment.findNavController
import com.dranevio.data.billing.SubscriptionPlan

class BackgroundSelectionHandler(
    private val model: ImageProcessingFragmentViewModel,
    private val fragment: ImageProcessingFragment
) : (Pair<Uri, String>) -> Unit {

    override fun invoke(selected: Pair<Uri, String>) {
        // True only when the plan is not PRO and the preview is not free; a null preview throws
        // here.
        val isProOrSubbedBetter = model.activeSubscriptionPlanProperty.value != SubscriptionPlan.PRO
                && !model.selectedBackgroundPreviewProperty.value!!.isFree
        val isTransparentBG = model.selectedBackgroundPreviewProperty.value!!.path.contains("#00000")
        val action = ImageProcessingFragmentDirections.toBackgroundTransformationFragment(
            selected.first,
            selected.second,
            0,
            fragment.isBatchMode,
            isProOrSubbedBetter,
            isTransparentBG
        )
        // Navigation comes first, and the view model is told only after navigate returns.
        fragment.findNavController().navigate(action)
        fragment.viewModel.onAfterNavigateForward()
    }
}
