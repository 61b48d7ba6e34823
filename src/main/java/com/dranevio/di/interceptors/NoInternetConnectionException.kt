/*
 * IOException with a fixed, user-facing message for a network without internet access.
 */
package com.dranevio.di.interceptors

import java.io.IOException

class NoInternetConnectionException : IOException() {
    override val message: String
        get() = "Internet connection is unavailable, please check your WiFi or mobile connection"
}
