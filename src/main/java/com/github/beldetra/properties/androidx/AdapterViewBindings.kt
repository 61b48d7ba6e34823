/*
 * Ties a two-way selection binding between an AdapterView and an Int MutableProperty to a
 * lifecycle. The view-based function builds the binding in the android package and passes it to
 * toEvent, together with the owner from suitableLifecycleOwner and the bindTo event. The Activity
 * and Fragment variants first resolve an ID to an AdapterView, then delegate to it.
 */
package com.github.beldetra.properties.androidx

import android.view.View
import android.widget.AdapterView
import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.MutableProperty

fun LifecycleOwner.bindSelectionBidirectionally(
    adapterView: AdapterView<*>,
    property: MutableProperty<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(
        com.github.beldetra.properties.android.bindSelectionBidirectionally(adapterView, property),
        suitableLifecycleOwner(this),
        bindTo
    )

fun ComponentActivity.bindSelectionBidirectionally(
    id: Int,
    property: MutableProperty<Int>,
    bindTo: Lifecycle.Event
) {
    val view = findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Activity $this")
    if (view !is AdapterView<*>) {
        throw ClassCastException("View $view does not correspond required type ${AdapterView::class.java}")
    }
    bindSelectionBidirectionally(view, property, bindTo)
}

fun Fragment.bindSelectionBidirectionally(
    id: Int,
    property: MutableProperty<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) {
    // requireView throws IllegalStateException when the fragment has no view, so call this only
    // while its view exists.
    val view = requireView().findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Fragment $this")
    if (view !is AdapterView<*>) {
        throw ClassCastException("View $view does not correspond required type ${AdapterView::class.java}")
    }
    bindSelectionBidirectionally(view, property, bindTo)
}
