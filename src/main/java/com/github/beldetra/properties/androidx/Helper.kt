package com.github.beldetra.properties.androidx

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * A missing id throws IllegalArgumentException; a view of another type throws ClassCastException
 * naming the expected class.
 */
inline fun <reified V : View> Activity.find(id: Int): V {
    val view = findViewById<View>(id)

    if (view == null) {
        val message = "ID does not reference a View inside this Activity $this"
        throw IllegalArgumentException(message)
    }

    if (view !is V) {
        val message = "View $view does not correspond required type ${V::class.java}"
        throw ClassCastException(message)
    }

    return view as V
}

inline fun <reified V : View> Fragment.find(id: Int): V {
    // requireView throws while the fragment has no view, so call only while its view exists.
    val view = requireView().findViewById<View>(id)

    if (view == null) {
        val message = "ID does not reference a View inside this Fragment $this"
        throw IllegalArgumentException(message)
    }

    if (view !is V) {
        val message = "View $view does not correspond required type ${V::class.java}"
        throw ClassCastException(message)
    }

    return view as V
}

fun LifecycleOwner.suitableLifecycleOwner(): LifecycleOwner {
    return when(this) {
        is Fragment -> {
            // Fragments use the view lifecycle, so bindings end when the view is destroyed, not
            // the fragment.
            viewLifecycleOwner
        }
        else -> {
            this
        }
    }
}

@JvmName("suitableLifecycleOwnerOf")
fun suitableLifecycleOwner(owner: LifecycleOwner) = owner.suitableLifecycleOwner()
