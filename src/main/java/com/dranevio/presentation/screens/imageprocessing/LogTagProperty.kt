/*
 * Delegate returning the simple name of ImageProcessingFragmentViewModel, whatever object holds
 * it, computed on first read and then cached.
 */
package com.dranevio.presentation.screens.imageprocessing

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LogTagProperty : ReadOnlyProperty<Any?, String> {

    private var tag = ""

    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        if (tag.isEmpty()) {
            tag = ImageProcessingFragmentViewModel::class.java.simpleName
        }
        return tag
    }
}
