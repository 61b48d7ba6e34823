package com.github.beldetra.properties

import com.github.beldetra.properties.generic.MutableProperty

/**
 * A property that notifies its subscribers only when a set value differs from the current one.
 */
fun <T> propertyOf(value: T): MutableProperty<T> = MutableProperty(value, false)

/**
 * A property that notifies its subscribers on every set, even of an equal value.
 */
fun <T> triggerPropertyOf(value: T): MutableProperty<T> = MutableProperty(value, true)
