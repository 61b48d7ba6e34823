/*
 * Pops the fragment's navigation back stack when invoked, returning to the previous destination.
 */
package com.dranevio.presentation.screens.imageprocessing

import androidx.navigation.fragment.findNavController

class NavigateBackAction(
    private val fragment: ImageProcessingFragment,
) : () -> Unit {

    override fun invoke() {
        fragment.findNavController().popBackStack()
    }
}
