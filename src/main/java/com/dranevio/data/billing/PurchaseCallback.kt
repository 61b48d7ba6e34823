package com.dranevio.data.billing

/**
 * Notified by BillingManager.makePurchase of success, or of failure and cancellation alike.
 */
interface PurchaseCallback{
    fun onPurchaseSuccess()
    fun onPurchaseError()
}
