/*
 * Drives a Snackbar's visibility from a Boolean property; the LifecycleOwner variant also ends
 * that subscription at the chosen lifecycle event.
 */
package com.github.beldetra.properties.androidx

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.Property
import com.github.beldetra.properties.subscriptions.ListenableSubscription
import com.google.android.material.snackbar.Snackbar

/* Common */

@MainThread
fun Snackbar.bindVisibility(property: Property<Boolean>): ListenableSubscription {
    // true shows and false dismisses; the returned subscription is what toEvent later ends.
    return property.subscribe { if (it) show() else dismiss() }
}


/* LifecycleOwner */

@AnyThread
fun LifecycleOwner.bindVisibility(
    snackbar: Snackbar,
    property: Property<Boolean>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = snackbar.bindVisibility(property).toEvent(suitableLifecycleOwner(), bindTo)
