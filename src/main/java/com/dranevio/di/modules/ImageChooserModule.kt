/*
 * Registers the image-chooser view model, with Koin resolving its three constructor arguments by
 * type.
 */
package com.dranevio.di.modules

import com.dranevio.presentation.screens.chooseimage.ChooseImageFragmentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val imageChooserModule = module {

    // ImageProvider, BillingManager, PreferencesRepo
    viewModel { ChooseImageFragmentViewModel(get(), get(),
        get()) }
}
