/*
 * Connects properties to common Android views and dialogs. One-way binders subscribe a setter, so
 * the view takes the current value at once and each later one. Two-way binders also install a view
 * listener that writes back into the property, and register onUnsubscribe to remove it. Each
 * binder returns its subscription, which the caller must end to stop updates. Each two-way binder
 * replaces any listener of that kind the view already had.
 */
package com.github.beldetra.properties.android

import android.app.Dialog
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.SeekBar
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.generic.Property
import com.github.beldetra.properties.subscriptions.ListenableSubscription

/**
 * Replaces the view's click listener with one that runs action.
 */
infix fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * One-way only: the button follows each value, but the user's taps never reach the property.
 */
fun bindChecked(compoundButton: CompoundButton, property: Property<Boolean>): ListenableSubscription =
    property.subscribe { compoundButton.isChecked = it }

/**
 * The two-way bindings below also write the view's changes into the property, and drop their view
 * listener when the subscription ends.
 */
fun bindCheckedBidirectionally(
    compoundButton: CompoundButton,
    property: MutableProperty<Boolean>
): ListenableSubscription {
    // bindChecked runs first, so the current value is applied before the write-back listener
    // exists and is not echoed.
    val subscription = bindChecked(compoundButton, property)
    // setChecked calls this listener only when the state changes. A value that came from the
    // property therefore echoes back at most once, and an equal-skipping property drops that echo.
    compoundButton.setOnCheckedChangeListener { _, isChecked -> property.value = isChecked }
    subscription.onUnsubscribe { compoundButton.setOnCheckedChangeListener(null) }
    return subscription
}

fun bindSelectionBidirectionally(
    adapterView: AdapterView<*>,
    property: MutableProperty<Int>
): ListenableSubscription {
    // Subscribing applies the current position at once, before the selection listener below is
    // set.
    val subscription = property.subscribe { adapterView.setSelection(it) }
    adapterView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            property.value = position
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
    subscription.onUnsubscribe { adapterView.onItemSelectedListener = null }
    return subscription
}

/**
 * True shows the dialog, false dismisses it.
 */
fun bindVisibility(dialog: Dialog, property: Property<Boolean>): ListenableSubscription =
    property.subscribe { if (it) dialog.show() else dialog.dismiss() }

fun bindVisibilityBidirectionally(dialog: Dialog, property: MutableProperty<Boolean>): ListenableSubscription {
    // show and dismiss call back into the listeners set below, so a value from the property is
    // written back. A property that skips equal values stops at that write.
    val subscription = bindVisibility(dialog, property)
    dialog.setOnShowListener { property.value = true }
    dialog.setOnDismissListener { property.value = false }
    // Both listeners are cleared, so the dialog stops writing into the property once the
    // subscription ends.
    subscription.onUnsubscribe {
        dialog.setOnShowListener(null)
        dialog.setOnDismissListener(null)
    }
    return subscription
}

fun bindError(editText: EditText, property: Property<out CharSequence>): ListenableSubscription =
    property.subscribe { editText.error = it }

/**
 * The property holds string resource ids.
 */
fun bindErrorById(editText: EditText, property: Property<Int>): ListenableSubscription =
    property.subscribe { editText.error = editText.context.getString(it) }

fun ProgressBar.bindProgress(property: Property<Int>): ListenableSubscription =
    property.subscribe { progress = it }

fun SeekBar.bindProgressBidirectionally(property: MutableProperty<Int>): ListenableSubscription {
    // bindProgress is the ProgressBar extension above, which SeekBar inherits.
    val subscription = bindProgress(property)
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // This writes on every change, user or programmatic. A programmatic change comes from
            // the property itself, and an equal-skipping property drops it.
            property.value = progress
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    })
    subscription.onUnsubscribe { setOnSeekBarChangeListener(null) }
    return subscription
}
