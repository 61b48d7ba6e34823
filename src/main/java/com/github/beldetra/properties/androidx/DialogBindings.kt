/*
 * Ties a Dialog's visibility to a Boolean property, one-way or, with a MutableProperty, two-way.
 * Each function builds the binding in the android package and passes it to toEvent with the owner
 * from suitableLifecycleOwner and bindTo, by default ON_DESTROY.
 */
package com.github.beldetra.properties.androidx

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.generic.Property

fun LifecycleOwner.bindVisibility(
    dialog: Dialog,
    property: Property<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(
        com.github.beldetra.properties.android.bindVisibility(dialog, property),
        suitableLifecycleOwner(this),
        bindTo
    )

fun LifecycleOwner.bindVisibilityBidirectionally(
    dialog: Dialog,
    property: MutableProperty<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(
        com.github.beldetra.properties.android.bindVisibilityBidirectionally(dialog, property),
        suitableLifecycleOwner(this),
        bindTo
    )
