/*
 * Binds the error shown on an EditText to a property: bindError takes a CharSequence property, and
 * bindErrorById takes an Int property. The view-based functions build the binding through the
 * same-named android-package functions. They then pass it to toEvent with the owner from
 * suitableLifecycleOwner and bindTo. The Activity and Fragment variants resolve an ID to an
 * EditText first and then call these view-based functions.
 */
package com.github.beldetra.properties.androidx

import android.view.View
import android.widget.EditText
import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.Property

fun LifecycleOwner.bindError(
    editText: EditText,
    property: Property<out CharSequence>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(
        com.github.beldetra.properties.android.bindError(editText, property),
        suitableLifecycleOwner(this),
        bindTo
    )

/**
 * Despite the name, this takes the EditText itself; only the property value is an Int, and the
 * view lookup by ID happens in the Activity and Fragment overloads below.
 */
fun LifecycleOwner.bindErrorById(
    editText: EditText,
    property: Property<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) =
    toEvent(
        com.github.beldetra.properties.android.bindErrorById(editText, property),
        suitableLifecycleOwner(this),
        bindTo
    )

fun ComponentActivity.bindError(
    id: Int,
    property: Property<out CharSequence>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) {
    // Throws IllegalArgumentException when no view with this ID is found, for example before
    // setContentView.
    val view = findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Activity $this")
    if (view !is EditText) {
        throw ClassCastException("View $view does not correspond required type ${EditText::class.java}")
    }
    bindError(view, property, bindTo)
}

fun ComponentActivity.bindErrorById(
    id: Int,
    property: Property<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
) {
    val view = findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Activity $this")
    if (view !is EditText) {
        throw ClassCastException("View $view does not correspond required type ${EditText::class.java}")
    }
    bindErrorById(view, property, bindTo)
}

fun Fragment.bindError(id: Int, property: Property<out CharSequence>, bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
    val view = requireView().findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Fragment $this")
    if (view !is EditText) {
        throw ClassCastException("View $view does not correspond required type ${EditText::class.java}")
    }
    bindError(view, property, bindTo)
}

fun Fragment.bindErrorById(id: Int, property: Property<Int>, bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) {
    // requireView makes this fail with IllegalStateException while the fragment has no view.
    val view = requireView().findViewById<View>(id)
        ?: throw IllegalArgumentException("ID does not reference a View inside this Fragment $this")
    if (view !is EditText) {
        throw ClassCastException("View $view does not correspond required type ${EditText::class.java}")
    }
    bindErrorById(view, property, bindTo)
}
