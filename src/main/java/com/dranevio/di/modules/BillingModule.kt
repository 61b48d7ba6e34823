/*
 * Registers the billing bindings: a single shared BillingManager and a factory for the purchase
 * screen's view model, whose three arguments Koin resolves by type.
 */
package com.dranevio.di.modules

import com.dranevio.data.billing.BillingManager
import com.dranevio.presentation.screens.purchase.PurchaseFragmentViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val billingModule = module {

    // Created once and reused by every later get() for BillingManager.
    single { BillingManager(context = androidContext(), preferencesRepo = get()) }

    // NetworkManager, AppsFlyerTracker, BillingManager
    viewModel { PurchaseFragmentViewModel(get(), get(),
        get()) }
}
