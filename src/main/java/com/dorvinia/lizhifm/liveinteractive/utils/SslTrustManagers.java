/*
 * Returns the platform's default X509 trust manager, taken from a TrustManagerFactory initialised
 * with the system key store.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The system's trust manager for the live-info client.
 */
class SslTrustManagers {
    static X509TrustManager getTrustManager() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Key store errors are rethrown as NoSuchAlgorithmException, so callers handle a
            // single checked exception.
            throw new NoSuchAlgorithmException(e);
        }
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only when the factory offers no X509 trust manager.
        throw new NoSuchAlgorithmException("no X509TrustManager");
    }
}
