// Stand-in for RevenueCat's PurchasesConfiguration, used because RevenueCat is not served here.
// The context and API key are accepted and ignored.
package com.revenuecat.purchases

import android.content.Context

class PurchasesConfiguration private constructor() {

    class Builder(context: Context, apiKey: String) {
        fun build(): PurchasesConfiguration = PurchasesConfiguration()
    }
}
