/*
 * Two text helpers that end their bindings with the owner's lifecycle. bindTextBidirectionally
 * writes the property into the field and, through a text watcher, the field back into the
 * property. The watcher is removed when the subscription ends at ON_DESTROY.
 * bindTextInputLayoutErrorById shows the property's string resource as a TextInputLayout's error.
 */
package com.github.beldetra.properties.androidx

import android.widget.EditText
import androidx.annotation.IdRes
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.generic.Property
import com.google.android.material.textfield.TextInputLayout

/**
 * Keeps the text and the property equal both ways until the owner is destroyed.
 */
fun LifecycleOwner.bindTextBidirectionally(editText: EditText, property: MutableProperty<String>) {
    // Only a different text is written, so typing does not move the cursor.
    val subscription = property.subscribe { if (editText.text.toString() != it) editText.setText(it) }
    // The watcher writes back the text just set, and an equal-skipping property stops the echo
    // there.
    val watcher = editText.doAfterTextChanged { property.value = it.toString() }
    subscription.onUnsubscribe { editText.removeTextChangedListener(watcher) }
    subscription.toEvent(suitableLifecycleOwner(), Lifecycle.Event.ON_DESTROY)
}

/**
 * Shows the string resource the property holds as the layout's error; null clears it.
 */
fun Fragment.bindTextInputLayoutErrorById(@IdRes id: Int, property: Property<Int?>) {
    // The layout is captured once, when this is called, and reused for every later value.
    val layout = find<TextInputLayout>(id)
    bind(property) { layout.error = it?.let(::getString) }
}
