// Stand-in for the AppsFlyer SDK: its attribution needs install referrers and AppsFlyer's servers,
// which cannot be had here. It only keeps the events the app logs, so tests can read them.
package com.appsflyer

import android.content.Context

class AppsFlyerLib private constructor() {

    /** Event names with their values, in the order they were logged. */
    val loggedEvents = mutableListOf<Pair<String, Map<String, Any>?>>()

    fun init(devKey: String, conversionListener: Any?, context: Context): AppsFlyerLib = this

    /**
     * Empty here; the real start begins attribution and reports the app launch.
     */
    fun start(context: Context) {}

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        loggedEvents += eventName to eventValues
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
