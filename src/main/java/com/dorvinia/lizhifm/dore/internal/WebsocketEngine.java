/*
 * Carries signalling text over one OkHttp WebSocket. The constructor builds a single client that
 * adds a subprotocol header to every request and uses 5-second timeouts, retries and TLS trusting
 * the embedded certificate. initConnection opens a socket and routes its open, text and failure
 * events to the listener from setConnectListener, and sendMessage and closeSignalChannel act on
 * the current socket. Events that arrive while the listener is null are dropped, so set it before
 * initConnection.
 */
package com.dorvinia.lizhifm.dore.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.webrtc.Logging;

public class WebsocketEngine extends BaseConnectEngine {
    /**
     * Receives open, text and failure events; while it is null those events are only logged or
     * ignored.
     */
    private BaseConnectEngine.IConnectListner listener;
    /**
     * The socket from the latest initConnection; closeSignalChannel sets it back to null, and
     * onOpen compares against it to ignore sockets that are no longer current.
     */
    private WebSocket webSocket = null;
    private String url = "";
    /**
     * Built once in the constructor and shared by each socket that initConnection opens, so every
     * socket gets the same header, timeouts and TLS settings.
     */
    private OkHttpClient client;

    public WebsocketEngine() {
        OkHttpClient.Builder builder = null;
        Logging.i("WebsocketEngine", "SSL mode");
        // init client
        builder = new OkHttpClient.Builder();
        // Every request through this client, including the WebSocket upgrade, gets the
        // Sec-WebSocket-Protocol header; addHeader appends rather than replaces.
        builder.addInterceptor(chain -> {
            Request origin = chain.request();
            Request.Builder requestBuilder = origin.newBuilder();
            requestBuilder.addHeader("Sec-WebSocket-Protocol", "janus-protocol");
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        // The factory and the manager come from two separate createTrustManager calls, each
        // parsing the same embedded certificate, so both trust the same single certificate.
        builder.sslSocketFactory(createSslSocketFactory(), createTrustManager());
        // Lets OkHttp retry a failed connection attempt before onFailure is reported.
        builder.retryOnConnectionFailure(true);
        client = builder.build();

    }

    /**
     * Builds a TLS 1.2 context whose only trust source is the embedded certificate; null key
     * managers offer no client certificate, and null randomness takes the default source. On
     * either caught exception the stack trace is printed and null is returned.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, new TrustManager[]{createTrustManager()}, null);
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    // Trust manager that only accepts the embedded certificate.
    private X509TrustManager createTrustManager() {
        // The PEM text is read from memory, and the stream is closed in finally even when parsing
        // throws.
        InputStream certificateInputStream = null;
        X509TrustManager x509will = null;
        certificateInputStream = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIFWDCCBECgAwIBAgISBL7nbX6v7WiHAMe2N2u7nF5sMA0GCSqGSIb3DQEBCwUA\nMEoxCzAJBgNVBAYTAlVTMRYwFAYDVQQKEw1MZXQncyBFbmNyeXB0MSMwIQYDVQQD\nExpMZXQncyBFbmNyeXB0IEF1dGhvcml0eSBYMzAeFw0xOTA0MTkwODQzMzJaFw0x\nOTA3MTgwODQzMzJaMBUxEzARBgNVBAMMCioubGl6aGkuZm0wggEiMA0GCSqGSIb3\nDQEBAQUAA4IBDwAwggEKAoIBAQDds8+vUkTiM/lfvEsDzFp59a07Z1DpBA41erw+\n0lp9TA3m8sptGo2hjMJDDiGvQy1QcKUYVRQh42sQp2HfxmvtxfQS1fsCR8H5H/NZ\nwbAU3dz4eoS2EeUREAE+5Ee4JIUMEawe+yZYFSDEZV8NIBZjF03D0qYq3etgzmcD\nszojdm8N8zU/iLXsH4Ak5PUTrVwXTLsDsSfVrdd2PGSjATLsPpjDW8BWKEf+svNb\noEJN7R6GSAnyYCQHVj9gRaDYR60yL9obqsgILymr4cmHpMVM+6DBeK6GRsfd8v2N\n8yiVGpuGBW5fK0m4xAWliYxtWtl7EHYbfp1BfKFV/R8jBW09AgMBAAGjggJrMIIC\nZzAOBgNVHQ8BAf8EBAMCBaAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMC\nMAwGA1UdEwEB/wQCMAAwHQYDVR0OBBYEFMXQaC9GAqjeVUG3OphTmvEKZ94CMB8G\nA1UdIwQYMBaAFKhKamMEfd265tE5t6ZFZe/zqOyhMG8GCCsGAQUFBwEBBGMwYTAu\nBggrBgEFBQcwAYYiaHR0cDovL29jc3AuaW50LXgzLmxldHNlbmNyeXB0Lm9yZzAv\nBggrBgEFBQcwAoYjaHR0cDovL2NlcnQuaW50LXgzLmxldHNlbmNyeXB0Lm9yZy8w\nHwYDVR0RBBgwFoIKKi5saXpoaS5mbYIIbGl6aGkuZm0wTAYDVR0gBEUwQzAIBgZn\ngQwBAgEwNwYLKwYBBAGC3xMBAQEwKDAmBggrBgEFBQcCARYaaHR0cDovL2Nwcy5s\nZXRzZW5jcnlwdC5vcmcwggEGBgorBgEEAdZ5AgQCBIH3BIH0APIAdwB0ftqDMa0z\nEJEhnM4lT0Jwwr/9XkIgCMY3NXnmEHvMVgAAAWo0+s01AAAEAwBIMEYCIQDMReqW\n3RX3dv8Mt4HPLafnd3+wPqKYytwBTNqLOYxxlgIhAL7L+fWtsTaZgl3zBUJ9Agrr\nXkD3CixofU9XeAhsnBIsAHcAKTxRllTIOWW6qlD8WAfUt2+/WHopctykwwz05UVH\n9HgAAAFqNPrNOAAABAMASDBGAiEApLY11/ekTe2lfTSOxPExtBRyeJF8/iGaFsKK\nAL2tfvwCIQCSXd1/sZlkeaosiLaXltADhifTcv9T6MCHJcymzUbqCDANBgkqhkiG\n9w0BAQsFAAOCAQEAZGbRtaL/t1rff4QiXGrBRkmEqzm/6DjTFPd4EvJu5d/a5mNT\npOIfErU4V0TSm6dWzDzhpFcfWQYFuKaLO8MBCKyVfpZzSRJd8ibh5mmkb66Ul+M6\n2ImVN4wuEMXQgbsL+aR6Krj31UerOwlFjVZXosIbm4Rbc2WiKDax/wNd0me6Vidk\nbTKW9ZQAQDHesiVZQMrrrpJGJ2FlK7Q6nP2t/D3Kq/oELHS1SVzY6cKswZhbDqU0\nt+zZ/XLo/WVQJYwd13lFczgduuNncYANk79oUfPSBxlGMN6+e2xhJPi7v1KIrnhR\nqr4xw1Lh5asl4N3SBHe2lkxT6MGzhDoj/5oWIA==\n-----END CERTIFICATE-----\n".getBytes());
        try {
            x509will = createTrustManagerFromStream(certificateInputStream);
        } catch (GeneralSecurityException gse) {
            gse.printStackTrace();
        } finally {
            if (certificateInputStream != null) {
                try {
                    certificateInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Null when the certificate could not be turned into a trust manager.
        return x509will;
    }

    /**
     * Adds each certificate in the stream to a fresh, empty key store under the aliases "0", "1"
     * and so on, then builds the platform-default trust manager over that store, so only those
     * certificates act as trust anchors. Any exception inside, including the two thrown here, is
     * printed and null is returned instead.
     */
    private X509TrustManager createTrustManagerFromStream(InputStream certificateInputStream) throws GeneralSecurityException {
        try {
            // Generate a key store.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(certificateInputStream);
            // An empty stream yields an empty collection; the throw is caught below and turns into
            // a null result.
            if (certificates.isEmpty()) {
                throw new IllegalArgumentException("Unexpected non-empty set of trusted certificates");
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty store, which must happen
            // before setCertificateEntry.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificates) {
                // Aliases are just positions: with one certificate the store holds the single
                // alias "0".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificate);
            }

            // Generate trust manager from the key store.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Requires exactly one manager and that it be an X509TrustManager; any other result is
            // thrown and then caught below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(
                        "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens a socket for url asynchronously; newWebSocket returns at once, and later events arrive
     * on OkHttp threads. The field is overwritten, so a socket from an earlier call stops being
     * current. Exceptions while building the request, such as a malformed URL, reach the listener
     * as onFailure with code 100.
     */
    @Override
    public void initConnection(String url) {
        Logging.d("WebsocketEngine", "initConnection -- " + url);
        Logging.i("WebsocketEngine", "init signal connection");
        this.url = url;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(this.url);
            Request request = builder.build();

            webSocket = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket socket, Response response) {
                    Logging.i("WebsocketEngine", "signal connected");
                    // Ignores opens from a socket that a later initConnection replaced or
                    // closeSignalChannel cleared.
                    if (WebsocketEngine.this.webSocket != socket) {
                        return;
                    }
                    if (WebsocketEngine.this.webSocket != null && listener != null) {
                        listener.onOpen();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    // Text frames skip the socket check that onOpen makes, so messages from an
                    // older socket still reach the listener.
                    if (WebsocketEngine.this.listener != null) {
                        WebsocketEngine.this.listener.onMessage(text);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                }

                // Closing and closed events are only logged; the listener gets no callback for
                // them and the field is not cleared.
                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    Logging.d("WebsocketEngine", "onClosing -- " + code + " -- " + reason);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    Logging.i("WebsocketEngine", "onClosed -- " + code + " -- " + reason);
                }

                // Reports to the listener with the fixed code 100, the same code initConnection
                // uses for request-building errors; the log line handles null t and response.
                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    Logging.e("WebsocketEngine", String.format(Locale.ENGLISH,
                            "onFailure -- %s -- %s",
                            t == null ? "" : t.toString(),
                            response == null ? "" : response.toString()));
                    if (WebsocketEngine.this.listener != null) {
                        WebsocketEngine.this.listener.onFailure(100, t.toString());
                    }
                }

            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(100, e.toString());
            }
        }
    }

    /**
     * Starts a normal close with status 1000 and clears the field, so later sendMessage calls log
     * and return and a late onOpen from this socket is ignored. Calling it twice, or before
     * initConnection, does nothing.
     */
    @Override
    public void closeSignalChannel() {
        Logging.i("WebsocketEngine", "closeSignalChannel");
        if (webSocket != null) {
            webSocket.close(1000, "leave room");
            webSocket = null;
        }
    }

    @Override
    public void sendMessage(String message) {
        try {
            // A socket that exists but is not open yet still accepts the message, since OkHttp
            // queues it; send's boolean result, false when closing or full, is ignored here.
            if (webSocket == null) {
                Logging.e("WebsocketEngine", "mWebSocket do not connected!!!");
                return;
            }
            webSocket.send(message);
        } catch (Exception e) {
            e.printStackTrace();
            Logging.e("WebsocketEngine", "sendMessage exception");
        }
    }

    /**
     * Replaces the listener; the callbacks read the field each time, so the change applies from
     * the next event.
     */
    @Override
    public void setConnectListener(BaseConnectEngine.IConnectListner listener) {
        this.listener = listener;
    }

    @Override
    public void setAudioMuted(boolean audioMuted) {

    }
}
