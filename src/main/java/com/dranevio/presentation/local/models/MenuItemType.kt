/*
 * Fixed set of settings menu entries, each tied to a string resource for its label.
 */
package com.dranevio.presentation.local.models

import androidx.annotation.StringRes
import com.dranevio.R

enum class MenuItemType(@StringRes val id: Int) {
    CONTACT_US(R.string.settings_contact_us),
    EULA(R.string.settings_end_user_licence_agreement),
    PRIVACY_POLICY(R.string.settings_privacy_policy)
}
