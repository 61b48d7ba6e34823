package com.dranevio.data.billing

/**
 * Plain holder of one store product's descriptive fields; every value, including the price in
 * micros, is kept as a string.
 */
data class OfferingProductInfo(
    val productId: String,
    val type: String,
    val title: String,
    val name: String,
    val description: String,
    val price: String,
    val price_amount_micros: String,
    val price_currency_code: String,
    val subscriptionPeriod: String,
    val skuDetailsToken: String
)
