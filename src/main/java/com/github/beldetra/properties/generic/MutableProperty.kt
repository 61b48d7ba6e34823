/*
 * Holds one value and the list of its listeners. subscribe adds the action, calls it with the
 * current value, and returns a SubscriptionImpl built over the same list. setValue stores the new
 * value and then calls each listener in order with it.
 */
package com.github.beldetra.properties.generic

import com.github.beldetra.properties.subscriptions.ListenableSubscription
import com.github.beldetra.properties.subscriptions.SubscriptionImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A property set by assigning [value] or by calling [setValue]. A value equal to the current one
 * is passed on only when notifyOnEverySet is true.
 */
class MutableProperty<T> internal constructor(
    private var current: T,
    private val notifyOnEverySet: Boolean
) : Property<T> {

    // Copy-on-write, so a listener may subscribe or unsubscribe while a value is being delivered.
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    override var value: T
        get() = current
        // Renamed on the JVM, where it would clash with setValue.
        @JvmName("assignValue")
        set(value) = setValue(value)

    /**
     * Listeners run on the calling thread.
     */
    fun setValue(value: T) {
        // Equality is ==, that is equals. When notifyOnEverySet is false, an equal value returns
        // before anything is stored or notified.
        if (!notifyOnEverySet && value == current) {
            return
        }
        current = value
        // A listener that sets the property again re-enters setValue before the rest of the list
        // has run.
        listeners.forEach { it(value) }
    }

    override fun subscribe(action: (T) -> Unit): ListenableSubscription {
        listeners.add(action)
        // The new listener is called at once with the current value, before the subscription is
        // returned.
        action(current)
        return SubscriptionImpl(listeners, action)
    }

}
