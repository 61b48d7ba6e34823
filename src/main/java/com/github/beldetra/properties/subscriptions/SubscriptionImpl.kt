/*
 * Ties one listener to a shared collection. It counts as subscribed while its action is in that
 * collection, and unsubscribing removes the action, running the callback only when the removal
 * succeeded.
 */
package com.github.beldetra.properties.subscriptions

internal class SubscriptionImpl<T>(
        private val listeners: MutableCollection<(T) -> Unit>,
        private val action: (T) -> Unit
) : ListenableSubscription {

    override
    val subscribed: Boolean
        get() = listeners.contains(action)

    override
    fun unsubscribe() {
        if (!subscribed) {
            return
        }

        if (listeners.remove(action)) {
            onUnsubscribe?.invoke()
        }
    }

    /**
     * Only the most recently registered callback is kept.
     */
    private var onUnsubscribe: (() -> Unit)? = null

    override fun onUnsubscribe(action: () -> Unit) {
        onUnsubscribe = action
    }

}
