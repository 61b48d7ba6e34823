package com.dranevio.di.interceptors

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ServerErrorInterceptor : Interceptor {

    // Log tag taken from the class name on first access
    private val log by object : ReadOnlyProperty<Any?, String> {
        private var tag = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = ServerErrorInterceptor::class.java.simpleName
            }
            return tag
        }
    }

    /**
     * Error status codes (3xx and up) become IOException subclasses, so callers see them as failed
     * calls, not responses. The response is closed first, which releases its connection.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code in 300..499) {
            Log.e(log, "Error code ${response.code} obtained, " +
                    "reason: ${response.message}")
            response.close()
            throw ServerErrorException(response.code, response.message)
        } else if (response.code >= 500) {
            Log.e(log, "Error code ${response.code} obtained, " +
                    "reason: ${response.message}")
            response.close()
            throw ServerUnavailableErrorException(response.code, response.message)
        }
        return response
    }
}
