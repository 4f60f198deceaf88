/*
 * Provides an X509TrustManager that hands server certificate checks to the platform's default
 * trust manager, which is created lazily on the first check.
 */
package com.zentezo.smartlife.lizhicar.base.network

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class DefaultTrustManager : X509TrustManager {

    // 系统默认的证书校验
    private val defaultTrustManager: X509TrustManager by lazy {
        // Built on the first server check from the platform default trust store; first() throws if
        // there is no X509 manager.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The cast selects the init(KeyStore) overload, and a null KeyStore makes the factory use
        // the system's default store.
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(certificates: Array<out X509Certificate>?, authType: String?) {

    }

    /**
     * Server chains still get the system's default validation, and a CertificateException here
     * aborts the handshake.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String?) {
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

}
