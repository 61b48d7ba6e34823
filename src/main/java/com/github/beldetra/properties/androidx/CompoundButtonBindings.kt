/*
 * Binds a CompoundButton's checked state to a Boolean property: one-way from a read-only Property,
 * or two-way with a MutableProperty. Each view-based function builds the binding with the
 * same-named android-package function. It then passes that binding to toEvent along with the owner
 * from suitableLifecycleOwner and the bindTo event. The Activity and Fragment variants look the
 * view up by ID, check its type and call the matching view-based function, so every path ends in
 * toEvent.
 */
package com.github.beldetra.properties.androidx

import android.view.View
import android.widget.CompoundButton
import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.generic.Property

fun LifecycleOwner.bindChecked(
    compoundButton: CompoundButton,
    property: Property<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) = toEvent(
    com.github.beldetra.properties.android.bindChecked(compoundButton, property),
    suitableLifecycleOwner(this),
    bindTo
)


fun LifecycleOwner.bindCheckedBidirectionally(
    compoundButton: CompoundButton,
    property: MutableProperty<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(
        com.github.beldetra.properties.android.bindCheckedBidirectionally(compoundButton, property),
        suitableLifecycleOwner(this),
        bindTo
    )

fun ComponentActivity.bindChecked(
    id: Int,
    property: Property<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) {
    // findViewById searches the activity's content view, so this throws if called before
    // setContentView or with an ID from another layout.
    val view = findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Activity $this")
    // A view of the wrong type fails here with a descriptive ClassCastException; the check also
    // smart-casts view, so the next call picks the view-based overload.
    if (view !is CompoundButton) {
        throw ClassCastException("View $view does not correspond required type ${CompoundButton::class.java}")
    }
    bindChecked(view, property, bindTo)
}

fun ComponentActivity.bindCheckedBidirectionally(
    id: Int,
    property: MutableProperty<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) {
    val view = findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Activity $this")
    if (view !is CompoundButton) {
        throw ClassCastException("View $view does not correspond required type ${CompoundButton::class.java}")
    }
    bindCheckedBidirectionally(view, property, bindTo)
}

fun Fragment.bindChecked(id: Int, property: Property<Boolean>, bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
    // requireView throws IllegalStateException before onCreateView has produced a view or after
    // onDestroyView, so call this only while the fragment's view exists.
    val view = requireView().findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Fragment $this")
    if (view !is CompoundButton) {
        throw ClassCastException("View $view does not correspond required type ${CompoundButton::class.java}")
    }
    bindChecked(view, property, bindTo)
}

fun Fragment.bindCheckedBidirectionally(
    id: Int,
    property: MutableProperty<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) {
    val view = requireView().findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Fragment $this")
    if (view !is CompoundButton) {
        throw ClassCastException("View $view does not correspond required type ${CompoundButton::class.java}")
    }
    bindCheckedBidirectionally(view, property, bindTo)
}
