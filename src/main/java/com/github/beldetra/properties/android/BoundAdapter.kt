/*
 * Lets a list property drive an adapter. bind subscribes update, so the adapter gets the current
 * list at once and then every later list the property passes on.
 */
package com.github.beldetra.properties.android

import com.github.beldetra.properties.generic.Property
import com.github.beldetra.properties.subscriptions.ListenableSubscription

/**
 * An adapter that takes its whole item list at once.
 */
interface BoundAdapter<T> {
    fun update(newItems: List<T>)
}

/**
 * Hands the property's current list, and each later one, to [BoundAdapter.update].
 */
infix fun <T> BoundAdapter<T>.bind(property: Property<out List<T>>): ListenableSubscription =
    property.subscribe { update(it) }
