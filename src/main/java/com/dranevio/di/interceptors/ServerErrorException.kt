/*
 * IOException that ServerErrorInterceptor throws for status codes 300 to 499, holding the code and
 * server message.
 */
package com.dranevio.di.interceptors

import java.io.IOException

class ServerErrorException(
    private val responseCode: Int,
    private val errorMessage: String
) : IOException() {
    override val message: String
        get() = "Response code: $responseCode, " +
                "Server error message: $errorMessage"
}
