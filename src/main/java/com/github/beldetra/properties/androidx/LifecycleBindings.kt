/*
 * Ties subscriptions to Android lifecycles. toEvent adds an observer that, at the chosen event,
 * removes itself and then ends the subscription. bind subscribes and hands the result to toEvent
 * on suitableLifecycleOwner with ON_DESTROY. bindNonNull and bindOnTrue filter the values before
 * the action runs.
 */
package com.github.beldetra.properties.androidx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.Property
import com.github.beldetra.properties.subscriptions.Subscription

/**
 * Ends the subscription when the owner's lifecycle reaches event.
 */
fun Subscription.toEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
    // The observer is added to owner, but it removes itself through source, which is the lifecycle
    // that delivered the event.
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, reached: Lifecycle.Event) {
            if (reached == event) {
                // Removed first, so the observer does not stay on the lifecycle after its one job
                // is done.
                source.lifecycle.removeObserver(this)
                unsubscribe()
            }
        }
    })
}

/**
 * The same, for callers that pass the subscription as an argument.
 */
@JvmName("toEventOf")
fun toEvent(subscription: Subscription, owner: LifecycleOwner, event: Lifecycle.Event) =
    subscription.toEvent(owner, event)

/**
 * Runs action with the property's value now and with each later one, until the owner is
 * destroyed; a Fragment binds to its view's lifecycle.
 */
fun <T> LifecycleOwner.bind(property: Property<T>, action: (T) -> Unit) =
    property.subscribe(action).toEvent(suitableLifecycleOwner(), Lifecycle.Event.ON_DESTROY)

/**
 * Like bind, but null values are skipped.
 */
fun <T : Any> LifecycleOwner.bindNonNull(property: Property<out T?>, action: (T) -> Unit) =
    bind(property) { if (it != null) action(it) }

/**
 * Like bind, but action runs only for true.
 */
fun LifecycleOwner.bindOnTrue(property: Property<Boolean>, action: () -> Unit) =
    bind(property) { if (it) action() }
