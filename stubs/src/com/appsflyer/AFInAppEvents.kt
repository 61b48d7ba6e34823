// Stand-in for the AppsFlyer SDK's event and parameter names (see AppsFlyerLib.kt).
package com.appsflyer

object AFInAppEventType {
    const val SUBSCRIBE = "af_subscribe"
}

object AFInAppEventParameterName {
    const val REVENUE = "af_revenue"
    const val CURRENCY = "af_currency"
    const val CONTENT_ID = "af_content_id"
}
