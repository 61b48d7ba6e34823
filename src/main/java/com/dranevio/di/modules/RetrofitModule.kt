/*
 * Wires the network stack into Koin: a Context-backed NetworkManager feeds the connectivity
 * interceptor, and one shared Retrofit instance is built over an OkHttp client that carries both
 * interceptors plus header logging.
 */
package com.dranevio.di.modules

import com.dranevio.data.network.NetworkManager
import com.dranevio.di.interceptors.InternetConnectionInterceptor
import com.dranevio.di.interceptors.ServerErrorInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Read once when the file's class loads; setting the dranevio.server system property overrides the
 * default, and Retrofit rejects a base URL without a trailing slash.
 */
private val SERVER = System.getProperty("dranevio.server", "https://api-online.example/")

val retrofitModule = module {
    single { NetworkManager(androidContext()) }
    single { InternetConnectionInterceptor(get()) }
    single { ServerErrorInterceptor() }
    single {
        val builder = OkHttpClient.Builder()
        // HEADERS logs request and response lines with their headers, never bodies.
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.HEADERS }
        // Application interceptors run in the order added, so logging sees each call first, then
        // the server-error check, then the connectivity check.
        builder
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .addInterceptor(get<ServerErrorInterceptor>())
            .addInterceptor(get<InternetConnectionInterceptor>())


        Retrofit.Builder()
            .baseUrl(SERVER)
            .addConverterFactory(MoshiConverterFactory.create())
            .client(builder.build())
            .build()
    }
}
