package com.github.beldetra.properties.androidx

import android.widget.SeekBar
import androidx.annotation.AnyThread
import androidx.annotation.IdRes
import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.android.bindProgressBidirectionally
import com.github.beldetra.properties.generic.MutableProperty

/* LifecycleOwner */

@AnyThread
fun LifecycleOwner.bindProgressBidirectionally(
    seekBar: SeekBar,
    property: MutableProperty<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = seekBar.bindProgressBidirectionally(property).toEvent(suitableLifecycleOwner(), bindTo)


/* Activity */

@AnyThread
fun ComponentActivity.bindProgressBidirectionally(
    @IdRes id: Int,
    property: MutableProperty<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = bindProgressBidirectionally(find<SeekBar>(id), property, bindTo)


/* Fragment */

@AnyThread
fun Fragment.bindProgressBidirectionally(
    @IdRes id: Int,
    property: MutableProperty<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = bindProgressBidirectionally(find<SeekBar>(id), property, bindTo)
