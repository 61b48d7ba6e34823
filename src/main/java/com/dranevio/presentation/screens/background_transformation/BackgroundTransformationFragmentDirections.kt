/*
 * Supplies the background transformation screen's single navigation action, which goes to the
 * purchase screen and passes no arguments.
 */
package com.dranevio.presentation.screens.background_transformation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranevio.R

class BackgroundTransformationFragmentDirections private constructor() {
    companion object {
        fun toPurchaseFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.to_purchase_fragment)
        }
    }
}
