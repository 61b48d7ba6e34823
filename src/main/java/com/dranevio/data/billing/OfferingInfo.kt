package com.dranevio.data.billing

/**
 * Wraps one offering's product details as its only field.
 */
data class OfferingInfo(
    val offeringProduct: OfferingProductInfo
)
