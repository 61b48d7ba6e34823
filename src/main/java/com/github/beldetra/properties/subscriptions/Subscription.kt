package com.github.beldetra.properties.subscriptions

/**
 * A handle for a listener registration that can be cancelled.
 */
interface Subscription {

    // overridden get without set
    val subscribed: Boolean
    /**
     * Stops further delivery to the listener.
     */
    fun unsubscribe()

}
