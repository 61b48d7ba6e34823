/*
 * Configures the RevenueCat Purchases SDK once at construction and tracks whether the user is on
 * the PRO or FREE plan. The observable subscriptionPlan and the preferences repo are kept in step:
 * querySubscriptions sets both from the customer's entitlement, and a successful makePurchase sets
 * both to PRO. Purchase outcomes go to the single callback set through subscribeOnPurchaseResult,
 * so it must be registered before makePurchase for results to be seen.
 */
package com.dranevio.data.billing

import android.app.Activity
import android.content.Context
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.R
import com.dranevio.data.local.repos.Subscription
import com.dranevio.domain.prefs.PreferencesRepo
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.purchasePackageWith

class BillingManager(context: Context,val preferencesRepo: PreferencesRepo) {

    /**
     * Starts as FREE until a query or purchase reports otherwise.
     */
    val subscriptionPlan: MutableProperty<SubscriptionPlan> = triggerPropertyOf(SubscriptionPlan.FREE)
    private val log by BillingLogTag()
    companion object {
        private val skuList = listOf(
            Subscription.MONTHLY_TRIAL.id,
            Subscription.MONTHLY_NON_TRIAL.id,
            Subscription.YEARLY_TRIAL.id,
            Subscription.YEARLY_NON_TRIAL.id
        )
    }
    init {

        Purchases.debugLogsEnabled=false
        // The API key comes from string resources; configure must run before sharedInstance is
        // read in the methods below.
        Purchases.configure(PurchasesConfiguration.Builder(context, context.getString(R.string.revenuecat_google_api_key)).build())
    }
    fun querySubscriptions(context: Context) {
        Purchases.sharedInstance.getCustomerInfo(object: ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                // PRO only when the configured entitlement exists and is active
                if(customerInfo.entitlements.all.isNotEmpty()&& customerInfo.entitlements.all.containsKey(context.getString(R.string.entitlement_key))){
                    // The not-null assertion holds because containsKey was just checked for the
                    // same key.
                    val entitlement= customerInfo.entitlements[context.getString(R.string.entitlement_key)]!!
                    if(entitlement.isActive){
                        subscriptionPlan.value= SubscriptionPlan.PRO
                        preferencesRepo.setActiveSubscription(SubscriptionPlan.PRO.name)
                    }else{
                        subscriptionPlan.value= SubscriptionPlan.FREE
                        preferencesRepo.setActiveSubscription(SubscriptionPlan.FREE.name)
                    }
                }else{
                    // No entitlements at all, or none under the configured key, counts as FREE.
                    subscriptionPlan.value= SubscriptionPlan.FREE
                    preferencesRepo.setActiveSubscription(SubscriptionPlan.FREE.name)
                }


            }
            override fun onError(purchasesError: PurchasesError){
                // A failed lookup also falls back to FREE, overwriting any stored PRO plan.
                subscriptionPlan.value= SubscriptionPlan.FREE
                preferencesRepo.setActiveSubscription(SubscriptionPlan.FREE.name)
            }
        })

    }
    /**
     * Changes only the in-memory plan; unlike querySubscriptions it leaves the preferences repo
     * unchanged.
     */
    fun updateActiveSubscription(subscription: SubscriptionPlan) {
        subscriptionPlan.value= subscription
    }
    /**
     * Holds only the last registered callback; while null, purchase results are dropped.
     */
    private var purchaseCallback: PurchaseCallback?=null
    fun subscribeOnPurchaseResult(callback: PurchaseCallback){
        this.purchaseCallback= callback
    }

    fun makePurchase(context: Activity, selectedPackage: Package) {
        // Cancellation and failure both reach onPurchaseError, and the error details are not
        // passed on.
        Purchases.sharedInstance.purchasePackageWith(context, selectedPackage,
            { error, userCancelled ->
                purchaseCallback?.onPurchaseError()
            }, { product, customerInfo ->
                preferencesRepo.setActiveSubscription(SubscriptionPlan.PRO.name)
                subscriptionPlan.value= SubscriptionPlan.PRO
                purchaseCallback?.onPurchaseSuccess()
            }
        )
    }
}
