/*
 * Drives a subscription purchase screen by loading the current RevenueCat offering, showing its
 * prices through observable properties and reporting finished purchases to AppsFlyer. getPurchases
 * registers this object for billing results and fetches offerings on the IO dispatcher, and
 * setPurchaseProperty then fills the price texts. The plan and trial toggles feed getSkuDetail,
 * which looks up the matching package and stores it in chosenSubscriptionProperty.
 * onPurchaseSuccess later reads that stored package to name and price the analytics events. So
 * offerings must load before getSkuDetail can return a package, and getSkuDetail must run before a
 * purchase completes for tracking to happen.
 */
package com.dranevio.presentation.screens.purchase

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.data.analytics.AFTrackSubscription.*
import com.dranevio.data.analytics.AppsFlyerTracker
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.PurchaseCallback
import com.dranevio.data.local.repos.Subscription
import com.dranevio.data.local.repos.Subscription.*
import com.dranevio.data.network.NetworkManager
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Store prices come in micros, so 4990000 divided by this gives 4.99.
 */
private const val PURCHASE_REVENUE_DIVIDER = 1000000

class PurchaseFragmentViewModel(private val networkManager: NetworkManager,
                                private val appsFlyerTracker: AppsFlyerTracker,
                                private val billingManager: BillingManager) : ViewModel(), PurchaseCallback {

    val purchasesListProperty = propertyOf<List<Package>?>(null)
    val networkErrorProperty = triggerPropertyOf(false)
    val errorProperty = triggerPropertyOf(false)

    val monthlyCheckButtonClickedProperty = triggerPropertyOf(false)
    val trialCheckedProperty = triggerPropertyOf(false)

    val monthlyPriceTextProperty = propertyOf<String?>(null)
    val yearlyPriceTextProperty = propertyOf<String?>(null)
    val yearlyDescriptionTextProperty = propertyOf<String?>(null)

    /**
     * Written only by getSkuDetails and read by onPurchaseSuccess, so it holds the package from
     * the latest lookup.
     */
    val chosenSubscriptionProperty = triggerPropertyOf<Package?>(null)
    val successfulPurchaseProperty = triggerPropertyOf<Boolean?>(null)
    val selectedSubscriptionProperty = triggerPropertyOf<Package?>(null)

    val monthlyTrialDescriptionProperty = triggerPropertyOf<String?>(null)
    val yearlyTrialDescriptionProperty = triggerPropertyOf<String?>(null)

    override fun onPurchaseSuccess() {
        // The success flag is set even when no package was chosen; in that case no analytics event
        // is sent.
        successfulPurchaseProperty.value = true
        if (chosenSubscriptionProperty.value != null) {
            chosenSubscriptionProperty.value?.let {
                val subscriptionType = when {
                    // The sku substrings pick the event name: "monthly" chooses the monthly
                    // titles, any other sku counts as yearly, and "non_trial" chooses the variant
                    // without trial.
                    it.product.sku.contains("monthly") -> {
                        if (it.product.sku.contains("non_trial")) MONTHLY_SUBSCRIPTION_WITHOUT_TRIAL.title else MONTHLY_SUBSCRIPTION_TRIAL.title
                    }
                    else -> {
                        if (it.product.sku.contains("non_trial")) YEARLY_SUBSCRIPTION_WITHOUT_TRIAL.title else YEARLY_SUBSCRIPTION_TRIAL.title
                    }
                }
                appsFlyerTracker.trackSubscriptionEvent(
                    eventName = subscriptionType,
                    revenue = (it.product.originalPriceAmountMicros.toDouble() / PURCHASE_REVENUE_DIVIDER).toFloat(),
                    currency = it.product.priceCurrencyCode
                )
                // Gets the same revenue, currency and event name as the subscription event above.
                appsFlyerTracker.trackRevenue(
                    revenue = (it.product.originalPriceAmountMicros.toDouble() / PURCHASE_REVENUE_DIVIDER).toFloat(),
                    currency = it.product.priceCurrencyCode,
                    subsType = subscriptionType
                )
            }
        }
    }

    override fun onPurchaseError() {
        // False tells the observer about a failure, as distinct from the initial null.
        successfulPurchaseProperty.value = false
    }

    fun makePurchase(context: Activity, selectedPackage: Package) {
        billingManager.makePurchase(context, selectedPackage)
    }

    fun restorePurchase(context: Activity, selectedPackage: Package) {
        billingManager.makePurchase(context, selectedPackage)
    }

    fun getPurchases() {
        // Registers this view model so billing results arrive at onPurchaseSuccess and
        // onPurchaseError.
        billingManager.subscribeOnPurchaseResult(this)
        viewModelScope.launch(Dispatchers.IO) {

            // Both network checks must pass, otherwise only the network error trigger fires,
            // posted on the main thread.
            if (networkManager.isNetworkAvailable() && networkManager.isInternetConnectionAvailable()) {
                Purchases.sharedInstance.getOfferingsWith(
                    onError = { error ->

                    },
                    onSuccess = { offerings ->

                        offerings.current?.availablePackages?.let {
                            // A null or empty package list in the current offering leaves every
                            // property unchanged.
                            if (it.isNotEmpty()) {
                                setPurchaseProperty(it)
                            }
                        }


                    })
            } else {
                withContext(Dispatchers.Main) {
                    networkErrorProperty.setValue(true)
                }
            }
        }
    }

    private fun setPurchaseProperty(purchases: List<Package>) {
        purchasesListProperty.setValue(purchases)
        // A missing monthly trial package sets the error trigger. The price shows as the Double
        // string with the currency code appended, for example 4990000 micros in USD gives
        // "4.99USD".
        purchases.find { it.product.sku == MONTHLY_TRIAL.id }?.let { skuDetail ->
            val price = (skuDetail.product.originalPriceAmountMicros.toDouble() / 1000000).toString()
            monthlyPriceTextProperty.setValue("$price${skuDetail.product.priceCurrencyCode}")
            monthlyTrialDescriptionProperty.setValue("$price${skuDetail.product.priceCurrencyCode}")
        } ?: run { errorProperty.setValue(true) }

        purchases.find { it.product.sku == YEARLY_TRIAL.id }?.let { skuDetail ->
            val price = (skuDetail.product.originalPriceAmountMicros.toDouble() / 1000000).toString()
            yearlyPriceTextProperty.setValue("$price${skuDetail.product.priceCurrencyCode}")
            yearlyTrialDescriptionProperty.setValue("$price${skuDetail.product.priceCurrencyCode}")
            // The yearly price is spread over 12 months and cut to two decimals. For example,
            // 39.99 / 12 is about 3.3325, which gives "3.33USD".
            val monthlyPrice = getMonthlyPrice((price.toDouble() / 12).toString())
            yearlyDescriptionTextProperty.setValue("$monthlyPrice${skuDetail.product.priceCurrencyCode}")
        } ?: run { errorProperty.setValue(true) }
    }

    fun checkButtonClicked(isMonthly: Boolean) {
        monthlyCheckButtonClickedProperty.setValue(isMonthly)
        if (isMonthly) {
            // Re-selecting a plan resets its trial description to that plan's price text.
            monthlyTrialDescriptionProperty.setValue(monthlyPriceTextProperty.value)
        } else {
            yearlyTrialDescriptionProperty.setValue(yearlyPriceTextProperty.value)
        }
    }

    fun trialCheckedClicked() {
        trialCheckedProperty.setValue(!(trialCheckedProperty.value))
    }

    fun getSkuDetail(): Package? {
        val isMonthly = monthlyCheckButtonClickedProperty.value
        val isTrial = trialCheckedProperty.value

        // Maps the two toggle flags to one of four subscription ids. The lookup also overwrites
        // chosenSubscriptionProperty.
        return when {
            (isMonthly && isTrial) -> getSkuDetails(MONTHLY_TRIAL)
            (isMonthly && !isTrial) -> getSkuDetails(MONTHLY_NON_TRIAL)
            (!isMonthly && isTrial) -> getSkuDetails(YEARLY_TRIAL)
            (!isMonthly && !isTrial) -> getSkuDetails(YEARLY_NON_TRIAL)
            else -> null
        }
    }

    // Cuts the price down to at most two digits after the decimal point.
    private fun getMonthlyPrice(monthlyPrice: String): String {
        val dotIndex = monthlyPrice.indexOf(".")
        return when {
            // The number is truncated, not rounded: "3.3325" has its dot at index 1 and length 6,
            // so it becomes "3.33", and "3.339" also becomes "3.33".
            dotIndex != -1 && monthlyPrice.length >= dotIndex + 3 -> {
                monthlyPrice.substring(0, dotIndex + 3)
            }
            // With only one decimal digit, as in "3.5", the whole string is returned.
            dotIndex != -1 && monthlyPrice.length >= dotIndex + 2 -> {
                monthlyPrice.substring(0, dotIndex + 2)
            }
            else -> {
                // A string without a dot is returned unchanged.
                monthlyPrice
            }
        }
    }

    private fun getSkuDetails(subscription: Subscription): Package? {
        // Stores null if the offerings have not loaded yet or no package matches the id.
        chosenSubscriptionProperty.setValue(purchasesListProperty.value?.find { it.product.sku == subscription.id })
        return chosenSubscriptionProperty.value
    }
}
