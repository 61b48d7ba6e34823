/*
 * Holds two immutable Int values for a subscription name and image; equality compares both.
 */
package com.dranevio.presentation.local.models

data class SubscriptionItem(val subscriptionName: Int, val subscriptionImage: Int)
