/*
 * Logs in-app events through the AppsFlyer SDK singleton, using the stored context. The
 * subscription and revenue calls share a payload of revenue, currency and a renewal flag that is
 * always true. They differ in event name, and in whether the keys come from AppsFlyer's parameter
 * names or from AFTrackSubscription titles. Background removal sends an empty map.
 */
package com.dranevio.data.analytics

import android.content.Context
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

private const val AF_TYPE = "type"
private const val AF_SUBSCRIPTION = "subscription"
private const val REVENUE_GENERATED_BY_USER = "revenue_generated_by_user"
private const val BACKGROUND_REMOVE = "background_remove"

class AppsFlyerTracker(private val context: Context) {
    /**
     * Logs the standard subscribe event, with the subscription type's title sent as the content
     * id.
     */
    fun trackSubscription(revenue: Float, currency: String, subsType: AFTrackSubscription) {
        val eventValue = mapOf(
            AFInAppEventParameterName.REVENUE to revenue,
            AFInAppEventParameterName.CURRENCY to currency,
            AFInAppEventParameterName.CONTENT_ID to subsType.title,
            "renewal" to true,
        )
        AppsFlyerLib.getInstance().logEvent(
            context,
            AFInAppEventType.SUBSCRIBE,
            eventValue
        )
    }

    /**
     * Uses the caller's event name and the plain revenue and currency keys, with no content id.
     */
    fun trackSubscriptionEvent(eventName: String, revenue: Float, currency: String) {
        val eventValue = mapOf(
            AFTrackSubscription.REVENUE.title to revenue,
            AFTrackSubscription.CURRENCY.title to currency,
            "renewal" to true,
        )
        AppsFlyerLib.getInstance().logEvent(
            context,
            eventName,
            eventValue
        )
    }

    /**
     * Sends the same payload as trackSubscription, but with a raw type string and under the
     * revenue_generated_by_user event.
     */
    fun trackRevenue(revenue: Float, currency: String, subsType: String) {
        val eventValue = mapOf(
            AFInAppEventParameterName.REVENUE to revenue,
            AFInAppEventParameterName.CURRENCY to currency,
            AFInAppEventParameterName.CONTENT_ID to subsType,
            "renewal" to true,
        )
        AppsFlyerLib.getInstance().logEvent(
            context,
            REVENUE_GENERATED_BY_USER,
            eventValue
        )
    }

    fun trackBackgroundRemoved() {
        val eventValue = mapOf<String, Any>()
        AppsFlyerLib.getInstance().logEvent(
            context,
            BACKGROUND_REMOVE,
            eventValue
        )
    }
}
