// Test control of the RevenueCat stand-in (not part of RevenueCat): the only way to make the
// unpaid stand-in store report a purchase or an active entitlement, or leave a product out of
// its offering. Only tests may set it; no production code refers to it.
package com.revenuecat.purchases

object PurchasesTestControl {
    /** When true, purchases end in onSuccess; otherwise in onError with userCancelled = false. */
    @Volatile
    var purchasesSucceed = false

    /** Entitlement ids that CustomerInfo reports as active. */
    val activeEntitlements: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** Product ids that the current offering leaves out. */
    val withdrawnProducts: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    fun reset() {
        purchasesSucceed = false
        activeEntitlements.clear()
        withdrawnProducts.clear()
    }

    internal fun customerInfo(): CustomerInfo = CustomerInfo(
        EntitlementInfos(activeEntitlements.toList().associateWith { EntitlementInfo(true) })
    )
}
