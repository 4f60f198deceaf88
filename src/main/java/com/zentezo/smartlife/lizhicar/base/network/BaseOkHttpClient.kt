/*
 * Builds OkHttp clients with the caller's interceptors, a logging interceptor and fixed timeouts.
 * Each call starts a fresh builder and returns a separate client.
 */
package com.zentezo.smartlife.lizhicar.base.network

import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.interceptor.LogInterceptor2
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object BaseOkHttpClient {
    /**
     * All three are in seconds. For example, a response that sends no bytes for 20 s fails the
     * call with a read timeout.
     */
    const val CONNECT_TIME_OUT = 5L
    const val READ_TIME_OUT = 20L
    const val WRITE_TIME_OUT = 30L

    /**
     * For example, create(a, b) gives the chain a, then b, then LogInterceptor2 before the request
     * goes to the network.
     */
    fun create(vararg interceptors: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Caller interceptors run first, in the given order; LogInterceptor2 is added last, so it
        // sees their changes.
        interceptors.forEach {
            builder.addInterceptor(it)
        }

        try {
            val trustManager = DefaultTrustManager()
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            builder.sslSocketFactory(sslContext.socketFactory, trustManager)
        } catch (e: Exception) {
            Logger2.errorSelf(this, "sslContext.init, e=${e.message}")
        }

        builder.addInterceptor(LogInterceptor2(null))
        builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
        builder.writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
        return builder.build()
    }
}
