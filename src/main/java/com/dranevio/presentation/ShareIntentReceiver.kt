/*
 * Records which app the user picked in a share chooser. The broadcast carries the chosen
 * component, and its package name is turned into a readable name that is sent to the analytics
 * tracker as an Export event. Names come first from a fixed map and then from the installed app's
 * label. Nothing is tracked when neither gives a name, or when the context or component is
 * missing.
 */
package com.dranevio.presentation

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.dranevio.data.analytics.AnalyticsTracker

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShareIntentReceiver : BroadcastReceiver(), KoinComponent {
    private val analyticsTracker by inject<AnalyticsTracker>()
    /**
     * Display names for common share targets, checked before the package manager; two messaging
     * packages share one label.
     */
    private val packages = mapOf(
        "com.google.android.gm" to "Gmail",
        "com.google.android.apps.docs" to "Google Drive",
        "com.google.android.apps.photos" to "Google Photos",
        "com.google.android.apps.maps" to "Google Maps",
        "com.google.android.keep" to "Google Keep",
        "com.google.android.gms" to "Services Google Play",
        "com.google.ar.lens" to "Google Lens",
        "com.android.bips" to "Print",
        "com.google.android.apps.messaging" to "Messaging",
        "com.samsung.android.messaging" to "Messaging",
        "com.samsung.android.app.contacts" to "Contacts",
    )

    override fun onReceive(context: Context?, intent: Intent?) {
        val name = intent?.extras?.get(Intent.EXTRA_CHOSEN_COMPONENT) as? ComponentName
        context?.let {
            val realAppName = getRealAppName(name?.packageName, it)
            realAppName?.let { appName -> analyticsTracker.trackEvent("Export", "Sharing Application", appName) }
        }
    }

    private fun getRealAppName(packageName: String?, context: Context): String? {
        return packageName
            ?.let { packages[packageName] }
            ?: packageName?.let { getRealAppNameFromPackage(it, context) }
    }

    private fun getRealAppNameFromPackage(packageName: String, context: Context): String? {
        val packageManager = context.packageManager

        return try {
            val applicationInfo = packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            applicationInfo?.let { packageManager.getApplicationLabel(it).toString() }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
