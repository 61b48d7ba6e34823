// Stand-in for RevenueCat's offering, customer and error types, used because RevenueCat is not
// served here.
package com.revenuecat.purchases

import com.revenuecat.purchases.models.StoreProduct

class Package(val product: StoreProduct)

class Offering(val availablePackages: List<Package>)

class Offerings(val current: Offering?)

class EntitlementInfo(val isActive: Boolean)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class CustomerInfo(val entitlements: EntitlementInfos)

/**
 * Message only; RevenueCat's error also carries a PurchasesErrorCode.
 */
class PurchasesError(val message: String)
