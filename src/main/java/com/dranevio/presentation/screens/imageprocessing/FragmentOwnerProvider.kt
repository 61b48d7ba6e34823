/*
 * Wraps a fragment as a provider that returns that same fragment.
 */
package com.dranevio.presentation.screens.imageprocessing

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(private val fragment: Fragment) : () -> Fragment {

    override fun invoke() = fragment
}
