/*
 * Declares a Koin module that builds the crop screen's view model from two dependencies resolved
 * by type.
 */
package com.dranevio.di.modules

import com.dranevio.presentation.screens.cropImage.CropImageFragmentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val imageCropModule = module {

    viewModel<CropImageFragmentViewModel> {
        // Each get() must find a matching definition in a loaded module, or creation fails.
        CropImageFragmentViewModel(
            get(),
            get()
        )
    }
}
