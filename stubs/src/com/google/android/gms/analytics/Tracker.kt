// Stand-in for Google Analytics' Tracker, used because Google Analytics is not served here.
package com.google.android.gms.analytics

/**
 * Nothing is sent anywhere: hits are kept, in order, for tests to read.
 */
class Tracker internal constructor() {

    val sentHits: MutableList<Map<String, String>> = mutableListOf()

    @Synchronized
    fun send(params: Map<String, String>) {
        sentHits.add(params)
    }
}
