/*
 * Answers two connectivity questions. isNetworkAvailable inspects the active network's transports
 * through ConnectivityManager without touching the network. isInternetConnectionAvailable opens a
 * real connection to a ping URL and blocks until it connects, fails or times out. A small property
 * delegate resolves and caches the log tag.
 */
package com.dranevio.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Milliseconds, since it is assigned to URLConnection.connectTimeout; only the connect phase is
 * bounded.
 */
private const val PING_TIMEOUT = 1000
/**
 * Read once from the "dranevio.ping" system property when this file is initialised, so later
 * changes to that property are not seen.
 */
private val PING_URL = System.getProperty("dranevio.ping", "https://www.google.com")

class NetworkManager(
    private val context: Context
) {
    // Log tag resolved lazily from the class name on first access
    private val log: String by object : ReadOnlyProperty<Any?, String> {
        // Empty means the tag has not been resolved yet; the first read fills it and later reads
        // reuse it.
        private var tag = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = NetworkManager::class.java.simpleName
            }
            return tag
        }
    }

    // The system service is looked up again on every access; a null result makes the check report
    // no network.
    private val manager: ConnectivityManager?
        get() = context.getSystemService(ConnectivityManager::class.java)

    // Returns false as soon as the manager, the active network or its capabilities is null, so no
    // exception escapes.
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = manager ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return isNetworkAvailable(capabilities)
    }

    fun isInternetConnectionAvailable(): Boolean =
        runBlocking {
            try {
                val connection = URL(PING_URL).openConnection()
                connection.connectTimeout = PING_TIMEOUT
                // A successful connect counts as reachable; no request is sent and no status code
                // is read.
                connection.connect()
                (connection as? HttpURLConnection)?.disconnect()
                true
            } catch (e: Exception) {
                // Any exception, such as a timeout, DNS failure or malformed URL, is logged and
                // turned into false.
                Log.e(log, "Ping of Google server is not successful, error:", e)
                false
            }
        }

    // True for cellular, Wi-Fi or VPN transport; any other transport, such as Ethernet, yields
    // false. Validation of the network is not checked.
    private fun isNetworkAvailable(networkCapabilities: NetworkCapabilities) =
        with(networkCapabilities) {
            when {
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                else -> false
            }
        }
}
