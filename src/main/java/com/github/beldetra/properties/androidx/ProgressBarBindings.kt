package com.github.beldetra.properties.androidx

import android.widget.ProgressBar
import androidx.annotation.AnyThread
import androidx.annotation.IdRes
import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.beldetra.properties.android.bindProgress
import com.github.beldetra.properties.generic.Property

/* LifecycleOwner */

@AnyThread
fun LifecycleOwner.bindProgress(
    progressBar: ProgressBar,
    property: Property<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = progressBar.bindProgress(property).toEvent(suitableLifecycleOwner(), bindTo)


/* Activity */

@AnyThread
fun ComponentActivity.bindProgress(
    @IdRes id: Int,
    property: Property<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = bindProgress(find<ProgressBar>(id), property, bindTo)


/* Fragment */

@AnyThread
fun Fragment.bindProgress(
    @IdRes id: Int,
    property: Property<Int>,
    bindTo: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): Unit = bindProgress(find<ProgressBar>(id), property, bindTo)
