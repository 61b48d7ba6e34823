// Stand-in for RevenueCat's Purchases (com.revenuecat:purchases 5.x), used because RevenueCat is
// not served here. It is an unpaid store: nothing is bought unless PurchasesTestControl says so.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import org.json.JSONObject

class Purchases private constructor() {

    // Like the real SDK, results come back on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Never calls onError; the real SDK reports failed fetches there.
     */
    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        mainHandler.post { callback.onReceived(PurchasesTestControl.customerInfo()) }
    }

    fun getOfferings(listener: ReceiveOfferingsCallback) {
        // The catalogue is part of the build, so a missing one fails loudly instead of onError.
        mainHandler.post {
            // Read from the class path on every call, while the real SDK fetches offerings from
            // RevenueCat's servers and caches them.
            val packages = loadCatalogue().filter { it.product.sku !in PurchasesTestControl.withdrawnProducts }
            // One offering, always current; the real Offerings also lists all offerings by
            // identifier.
            listener.onReceived(Offerings(Offering(packages)))
        }
    }

    internal fun purchase(
        packageToPurchase: Package,
        onError: (PurchasesError, Boolean) -> Unit,
        onSuccess: (StoreTransaction?, CustomerInfo) -> Unit
    ) {
        mainHandler.post {
            if (PurchasesTestControl.purchasesSucceed) {
                onSuccess(StoreTransaction(packageToPurchase.product.sku), PurchasesTestControl.customerInfo())
            } else {
                onError(PurchasesError("Billing is not available in this build"), false)
            }
        }
    }

    private fun loadCatalogue(): List<Package> {
        val stream = Purchases::class.java.getResourceAsStream("catalogue.json")
            ?: error("com/revenuecat/purchases/catalogue.json is not on the class path")
        val items = JSONObject(stream.bufferedReader().use { it.readText() }).getJSONArray("products")
        return (0 until items.length()).map { i ->
            val item = items.getJSONObject(i)
            Package(
                StoreProduct(
                    item.getString("id"),
                    item.getLong("priceMicros"),
                    item.getString("currency"),
                    item.getString("period"),
                    if (item.isNull("freeTrial")) null else item.getString("freeTrial")
                )
            )
        }
    }

    companion object {
        @Volatile
        private var instance: Purchases? = null

        /** Accepted and ignored: the stand-in writes no logs. */
        @JvmStatic
        var debugLogsEnabled: Boolean = false

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "Purchases.configure has not been called"
            )

        /** The API key in the configuration is accepted and ignored. */
        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases().also { instance = it }
    }
}
