/*
 * A read-only view of an observable value: value reads it now, and subscribe also delivers later
 * values. MutableProperty adds the setter.
 */
package com.github.beldetra.properties.generic

import com.github.beldetra.properties.subscriptions.ListenableSubscription

/**
 * A value that tells its subscribers about the values it takes.
 */
interface Property<T> {

    val value: T

    /**
     * Calls action with the current value at once, then with each value the property passes on,
     * until the returned subscription is ended.
     */
    fun subscribe(action: (T) -> Unit): ListenableSubscription

}
