package com.dranevio.data.analytics

/**
 * Holds the string keys and subscription-type identifiers sent to AppsFlyer, with each constant's
 * wire value carried in title.
 */
enum class AFTrackSubscription(val title: String) {
    REVENUE("revenue"),
    CURRENCY("currency"),
    MONTHLY_SUBSCRIPTION_WITHOUT_TRIAL("monthly_subscription_without_trial"),
    MONTHLY_SUBSCRIPTION_TRIAL("monthly_subscription_trial"),
    YEARLY_SUBSCRIPTION_WITHOUT_TRIAL("yearly_subscription_without_trial"),
    YEARLY_SUBSCRIPTION_TRIAL("yearly_subscription_trial")
}
