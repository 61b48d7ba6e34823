/*
 * Sets up dependency injection, then initialises and starts the AppsFlyer SDK once, when the
 * application process is created.
 */
package com.dranevio

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.dranevio.di.setupDI

private const val PROJECT_API_KEY = "YOUR_APPSFLYER_DEV_KEY"

class DraneVioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        setupDI()

        AppsFlyerLib.getInstance().init(PROJECT_API_KEY, null, this)
        AppsFlyerLib.getInstance().start(this)
    }
}
