// Stand-in for Google Analytics' GoogleAnalytics, used because Google Analytics is not served here.
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor() {

    /**
     * The tracker configuration resource is not read; every tracker just keeps its hits.
     */
    fun newTracker(configResId: Int): Tracker = Tracker()

    companion object {
        private val instance = GoogleAnalytics()

        /**
         * One instance per process, as in the real library.
         */
        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = instance
    }
}
