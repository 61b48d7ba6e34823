package com.dranevio.di

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.dranevio.data.util.PackageManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Call once per process; Koin throws if startKoin runs while it is already started.
 */
fun Application.setupDI() {
    startKoin {
        logger(koinLogger)
        androidContext(this@setupDI)
        modules(modules)
    }
}

fun Fragment.openBannerApp() {
    val packageManager = PackageManager()
    // The substring test runs on the fixed name that PackageManager gives, so the chosen link
    // never changes.
    val deepLink =
        if (packageManager.packageName.contains("sky")) "https://first-app.example/open"
        else "https://second-app.example/open"

    // A missing handler for the link is only logged, never rethrown.
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
