// Stand-in for RevenueCat's callback interfaces, used because RevenueCat is not served here.
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError

interface ReceiveCustomerInfoCallback {
    fun onReceived(customerInfo: CustomerInfo)
    fun onError(error: PurchasesError)
}

interface ReceiveOfferingsCallback {
    fun onReceived(offerings: Offerings)
    fun onError(error: PurchasesError)
}
