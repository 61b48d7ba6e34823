/*
 * Property delegate that returns BillingManager's simple class name as a log tag, computing it on
 * first read and caching it.
 */
package com.dranevio.data.billing

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BillingLogTag : ReadOnlyProperty<Any?, String> {
    private var tag = ""
    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        if (tag.isEmpty()) {
            tag = BillingManager::class.java.simpleName
        }
        return tag
    }

}
