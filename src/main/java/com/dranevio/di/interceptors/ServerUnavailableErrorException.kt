/*
 * IOException that ServerErrorInterceptor throws for status 500 and above, putting the code and
 * server message in its text.
 */
package com.dranevio.di.interceptors

import java.io.IOException

class ServerUnavailableErrorException(
    private val responseCode: Int,
    private val errorMessage: String
) : IOException() {
    override val message: String
        get() = "Response code: $responseCode, " +
                "Server unavailable error message: $errorMessage"
}
