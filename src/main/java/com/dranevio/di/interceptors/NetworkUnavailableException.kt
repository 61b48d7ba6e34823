/*
 * IOException with a fixed message, thrown by InternetConnectionInterceptor for network failures.
 */
package com.dranevio.di.interceptors

import java.io.IOException

class NetworkUnavailableException : IOException() {
    override val message: String
        get() = "Network connection is unavailable"
}
