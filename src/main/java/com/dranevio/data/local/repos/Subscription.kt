/*
 * Enumerates four subscription plans, each with a fixed id string, plus a shared discount constant
 * held as text.
 */
package com.dranevio.data.local.repos

enum class Subscription(val id: String) {
    MONTHLY_TRIAL("dranevio_sky_pro_monthly_trial"),
    MONTHLY_NON_TRIAL("dranevio_sky_pro_monthly_non_trial"),
    YEARLY_TRIAL("dranevio_sky_premium_yearly_trial"),
    YEARLY_NON_TRIAL("dranevio_sky_premium_yearly_non_trial")
}

const val YEARLY_DISCOUNT = "44"
