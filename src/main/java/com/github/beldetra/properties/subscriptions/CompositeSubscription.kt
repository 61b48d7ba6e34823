package com.github.beldetra.properties.subscriptions

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds child subscriptions in a copy-on-write list, so a child may be added while the list is
 * being walked.
 */
class CompositeSubscription : Subscription {

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    private var _subscribed = true
    override val subscribed get() = _subscribed

    override fun unsubscribe() {
        // Unsubscribing twice does nothing, because the flag is already false.
        if (!_subscribed) {
            return
        }
        _subscribed = false

        clear()
    }

    /**
     * Unsubscribes and drops every child but leaves this composite subscribed, so it can take new
     * children.
     */
    fun clear() {
        // Only the children that were unsubscribed are dropped; one added meanwhile stays.
        subscriptions.forEach { subscriptions.remove(it); it.unsubscribe() }
    }

    /**
     * A child added after this composite was unsubscribed is unsubscribed at once.
     */
    fun add(vararg subscriptions: Subscription) {
        this.subscriptions.addAll(subscriptions)
        if (!_subscribed) clear()
    }

    operator fun plusAssign(subscription: Subscription) {
        add(subscription)
    }

}

fun Subscription.addTo(compositeSubscription: CompositeSubscription) {
    compositeSubscription.add(this)
}
