/*
 * Loads the stored active subscription into the billing manager on an IO coroutine. When network
 * and internet are both available, it also schedules a subscription query on the main thread.
 * Either way it waits TIMEOUT, then sets the trigger property to true on Main, and the fragment
 * reacts to that by leaving the splash screen.
 */
package com.dranevio.presentation.screens.splash

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.network.NetworkManager
import com.dranevio.domain.prefs.PreferencesRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 4000 ms serves as both the query delay and the splash wait, so the query fires about when the
 * splash ends.
 */
private const val TIMEOUT = 4000L

class SplashFragmentViewModel(
    private val networkManager: NetworkManager,
    private val billingManager: BillingManager,
    private val preferencesRepo: PreferencesRepo
) : ViewModel() {

    val checkSubscriptionsFinishedProperty: MutableProperty<Boolean> =
        triggerPropertyOf(false)

    fun checkSubscription(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            if (networkManager.isNetworkAvailable() && networkManager.isInternetConnectionAvailable()) {
                // The stored value is applied first, so billing has a subscription state even
                // before any query runs.
                billingManager.updateActiveSubscription(preferencesRepo.getActiveSubscription())
                // The main-looper Handler runs querySubscriptions on the main thread, outside the
                // IO coroutine.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    billingManager.querySubscriptions(context)
                }, TIMEOUT)
            } else {
                billingManager.updateActiveSubscription(preferencesRepo.getActiveSubscription())
            }
            // Being a suspending delay in viewModelScope, it is cancelled if the view model is
            // cleared, and then the flag is never set.
            delay(TIMEOUT)
            // Switched to Main because setting the value drives the fragment's navigation.
            withContext(Dispatchers.Main) {
                checkSubscriptionsFinishedProperty.value = true
            }

        }
    }
}
