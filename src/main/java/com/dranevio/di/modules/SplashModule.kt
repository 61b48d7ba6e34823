/*
 * Registers a singleton preferences repository and a splash view-model factory that pulls billing,
 * preferences and network dependencies from Koin.
 */
package com.dranevio.di.modules

import com.dranevio.data.billing.BillingManager
import com.dranevio.data.network.NetworkManager
import com.dranevio.data.prefs.PreferencesRepoImpl
import com.dranevio.domain.prefs.PreferencesRepo
import com.dranevio.presentation.screens.splash.SplashFragmentViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val splashModule = module {
    single<PreferencesRepo> { PreferencesRepoImpl(androidContext()) }
    // Builds a fresh view model per request; resolution throws unless loaded modules define
    // BillingManager and NetworkManager, the latter from retrofitModule.
    factory {
        SplashFragmentViewModel(
            billingManager = get<BillingManager>(),
            preferencesRepo = get<PreferencesRepo>(),
            networkManager = get<NetworkManager>(),
        )
    }
}
