/*
 * Binds a BoundAdapter to a list Property through the infix bind. It passes the result to toEvent
 * with the owner from suitableLifecycleOwner, using ON_DESTROY unless another event is given.
 */
package com.github.beldetra.properties.androidx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.android.BoundAdapter
import com.github.beldetra.properties.android.bind
import com.github.beldetra.properties.generic.Property

fun <T> LifecycleOwner.bindAdapter(
    property: Property<out List<T>>,
    adapter: BoundAdapter<T>,
    event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(adapter bind property, suitableLifecycleOwner(this), event)
