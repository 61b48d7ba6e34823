/*
 * A subscription that also accepts a callback to run when it is unsubscribed.
 */
package com.github.beldetra.properties.subscriptions

interface ListenableSubscription : Subscription {
    fun onUnsubscribe(action: () -> Unit)
}
