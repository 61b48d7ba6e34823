/*
 * Koin module that provides analytics objects as singletons, each created once on first request.
 */
package com.dranevio.di.modules

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.dranevio.R
import com.dranevio.data.analytics.AnalyticsTracker
import com.dranevio.data.analytics.AppsFlyerTracker
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val analyticsModule = module {
    // The Tracker is configured from the global_tracker XML, and get() resolves the Context that
    // GoogleAnalytics requires.
    single<Tracker> {
        GoogleAnalytics
            .getInstance(get())
            .newTracker(R.xml.global_tracker)
    }
    single {
        AnalyticsTracker(get(), androidContext())
    }
    single {
        AppsFlyerTracker(androidApplication())
    }
}
