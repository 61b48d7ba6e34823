/*
 * Converts socket-level failures of an OkHttp call into the app's own exceptions, and asks
 * NetworkManager to tell a missing network apart from a network with no internet. The request
 * passes through unchanged, and only the catch path adds logic. Any other IOException, and any
 * socket failure that fits neither case, is rethrown as it was.
 */
package com.dranevio.di.interceptors

import android.util.Log
import com.dranevio.data.network.NetworkManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class InternetConnectionInterceptor(
    private val networkManager: NetworkManager
) : Interceptor {
    // Log tag taken from the class name on first access
    private val log by object : ReadOnlyProperty<Any?, String> {
        private var tag = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = InternetConnectionInterceptor::class.java.simpleName
            }
            return tag
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            if (e is SocketTimeoutException || e is UnknownHostException || e is SocketException) {
                // This check runs first, so a network that is up but has no internet raises
                // NoInternetConnectionException even when the failure was a timeout.
                if (networkManager.isNetworkAvailable() && !networkManager.isInternetConnectionAvailable()) {
                    Log.e(
                        log,
                        "No internet connection during apicall ${chain.request().url}, " +
                                "NotInternetConnection will be thrown"
                    )
                    throw NoInternetConnectionException()
                }
                // A timeout also lands here when both network and internet are reported up, so it
                // is reported as an unavailable network. An UnknownHostException on a working
                // connection falls through to the rethrow.
                if (!networkManager.isNetworkAvailable() || e is SocketTimeoutException) {
                    Log.e(log, "No internet connection, NetworkUnavailableException will be thrown")
                    throw NetworkUnavailableException()
                }
            }
            throw e
        }
    }
}
