// Stand-in for RevenueCat's StoreProduct and StoreTransaction, used because RevenueCat is not
// served here. The fields are the ones the app reads, plus the period and trial of the catalogue.
package com.revenuecat.purchases.models

class StoreProduct(
    val sku: String,
    val originalPriceAmountMicros: Long,
    val priceCurrencyCode: String,
    /** ISO 8601 billing period, e.g. P1M. */
    val period: String,
    /** ISO 8601 free trial period, or null when the product has no trial. */
    val freeTrialPeriod: String?
)

class StoreTransaction(val productId: String)
