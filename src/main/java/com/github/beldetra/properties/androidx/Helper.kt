/*
 * Finds views by ID, throwing rather than returning null or a mistyped view, and picks which
 * LifecycleOwner a binding should be scoped to.
 */
package com.github.beldetra.properties.androidx

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

inline fun <reified V : View> Activity.find(id: Int): V {
    val view = findViewById<View>(id)

    if (view == null) {
        throw IllegalArgumentException("ID does not reference a View inside this Activity $this")
    }

    if (view !is V) {
        throw ClassCastException("View $view does not correspond required type ${V::class.java}")
    }

    return view
}

inline fun <reified V : View> Fragment.find(id: Int): V {
    // requireView() throws when the fragment has no view, so call this only while its view exists.
    val view = requireView().findViewById<View>(id)

    if (view == null) {
        throw IllegalArgumentException("ID does not reference a View inside this Fragment $this")
    }

    if (view !is V) {
        throw ClassCastException("View $view does not correspond required type ${V::class.java}")
    }

    return view
}

fun LifecycleOwner.suitableLifecycleOwner(): LifecycleOwner {
    return when(this) {
        is Fragment -> {
            // A fragment's view can be destroyed before the fragment, so bindings follow the
            // view's lifecycle.
            viewLifecycleOwner
        }
        else -> {
            this
        }
    }
}

/**
 * Renamed because the extension compiles to a static method with the same JVM signature.
 */
@JvmName("suitableLifecycleOwnerOf")
fun suitableLifecycleOwner(owner: LifecycleOwner) = owner.suitableLifecycleOwner()
