package com.dranevio.data.billing

/**
 * The two plans BillingManager tracks; their names are what preferences store.
 */
enum class SubscriptionPlan {
    PRO,
    FREE
}
