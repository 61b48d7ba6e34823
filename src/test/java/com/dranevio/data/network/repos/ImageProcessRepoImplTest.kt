/*
 * Checks how ImageProcessRepoImpl turns the answer to a mask request into a Result<Bitmap>. Each
 * request goes to an in-process JDK HttpServer on a loopback port, through a real Retrofit
 * ImageProcessApi whose OkHttp client carries ServerErrorInterceptor. Every maskOf call builds,
 * uses and stops its own server, so the two requests in the test share no state.
 */
package com.dranevio.data.network.repos

import android.graphics.Bitmap
import com.dranevio.data.network.apis.ImageProcessApi
import com.dranevio.di.interceptors.ServerErrorInterceptor
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class ImageProcessRepoImplTest {

    @After
    fun tearDown() = stopKoin()

    /** A server that answers the mask request with [code] and [body], behind the app's error interceptor. */
    private fun maskOf(code: Int, body: ByteArray): Result<Bitmap> {
        // Port 0 lets the operating system choose a free port, and the chosen port is read back
        // from server.address to build the base URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/replace_sky") { exchange ->
            exchange.requestBody.readBytes()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
                .client(OkHttpClient.Builder().addInterceptor(ServerErrorInterceptor()).build())
                .build().create(ImageProcessApi::class.java)
            // The repository gets the path to three bytes that are no image; the test only checks
            // what it makes of the server's answer.
            val photo = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            return runBlocking { ImageProcessRepoImpl(api).getImageMask(photo.path) }
        } finally {
            // Stopping in finally frees the port even when getImageMask or runBlocking throws.
            server.stop(0)
        }
    }

    @Test
    fun anyOkAnswerGivesItsMaskAndAnAnswerThatIsNoImageIsAFailure() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A 201 status carrying a valid PNG still counts as success, and the mask decodes to the
        // 3-pixel width of the bitmap compressed above.
        assertEquals(3, maskOf(201, png.toByteArray()).getOrThrow().width)
        // A 200 status whose body is HTML must come back as a failed Result, not as a thrown
        // exception.
        assertTrue(maskOf(200, "<html>busy</html>".toByteArray()).isFailure)
    }
}
