/*
 * Supplies the crop screen's only navigation action, a no-argument jump to the purchase
 * destination.
 */
package com.dranevio.presentation.screens.cropImage

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranevio.R

class CropImageFragmentDirections private constructor() {
    companion object {
        fun toPurchaseFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.to_purchase_fragment)
        }
    }
}
