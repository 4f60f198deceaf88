/*
 * Builds one shared OkHttpClient with 3-second timeouts, no connection retry, a custom TLS trust
 * manager when its setup succeeds, and an event listener. When a TCP connection starts or ends for
 * a URL whose host matches one of the entries given to setHosts, the listener posts an RDS event
 * with the host name and resolved IP, then logs the pair. getInstance returns the single instance
 * through a holder class. Until setHosts is called, no connection is reported.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import android.text.TextUtils;

import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveHttpClient {

    /**
     * Built once in the private constructor and handed out by getHttpClient; only calls made
     * through this client reach eventListener.
     */
    private final OkHttpClient httpClient;
    /**
     * Reference stored by setHosts, not copied; entries are matched by substring in
     * isInteractiveHost, and while it is null no connection is reported.
     */
    private ArrayList<String> hosts;

    /**
     * Only connectStart and connectEnd add behaviour; the other overrides just call the base
     * methods. Both post the same event name and differ only in the flag key, httpFirstStart or
     * httpFirstEnd.
     */
    private EventListener eventListener = new EventListener() {
        //DNS解析开始
        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
        }

        //DNS解析结束
        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
        }

        //tcp连接建立开始
        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
            String url = call.request().url().toString();
            if (isInteractiveHost(url)) {
                String hostName = inetSocketAddress.getHostName();
                String host = inetSocketAddress.getAddress().getHostAddress();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The scheme is always written as https, whatever scheme the request URL used.
                    jsonObject.put("interactiveAddr", "https://" + hostName);
                    jsonObject.put("interactiveIp", host);
                    jsonObject.put("httpFirstStart", 1);
                    RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogger.info("HttpClientHelper connectStart " + hostName + ":" + host);
            }
        }

        //tcp连接建立结束
        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);

            String url = call.request().url().toString();
            if (isInteractiveHost(url)) {
                String hostName = inetSocketAddress.getHostName();
                String host = inetSocketAddress.getAddress().getHostAddress();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("interactiveAddr", "https://" + hostName);
                    jsonObject.put("interactiveIp", host);
                    jsonObject.put("httpFirstEnd", 1);
                    RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogger.info("HttpClientHelper connectEnd " + hostName + ":" + host);
            }
        }

        //tcp连接建立失败
        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
        }

        @Override
        public void callStart(Call call) {
            super.callStart(call);
        }
    };


    /**
     * The holder class is loaded on the first call, so the client is built once and lazily, with
     * the JVM's class initialisation providing the locking.
     */
    public static InteractiveHttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the empty string for null, empty or unparseable input; a parse failure is logged,
     * not thrown. For a URL without a host part, URI.getHost gives null.
     */
    public static String getUrlHost(String url) {
        String ret = "";
        if (!TextUtils.isEmpty(url)) {
            URI uri = null;
            try {
                uri = new URI(url);
                ret = uri.getHost();
            } catch (Exception e) {
                AppLogger.error("InteractiveHttpDnsEngine getUrlHost exception = " + e.toString());
            }
        }
        return ret;
    }

    private boolean isInteractiveHost(String url) {
        if (hosts == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.indexOf("heartbeat") != -1) {
            return false;
        }
        String host = getUrlHost(url);
        for (String h : hosts) {
            if (h.indexOf(host) != -1) {
                return true;
            }
        }
        return false;
    }

    private static class SingletonHolder {
        private static final InteractiveHttpClient INSTANCE = new InteractiveHttpClient();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHosts(ArrayList<String> hosts) {
        this.hosts = hosts;
    }

    /**
     * If building the TLS context throws, the exception is only printed and the builder keeps
     * OkHttp's default TLS setup; the custom trust manager is installed only when both it and the
     * socket factory exist.
     */
    private InteractiveHttpClient() {
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager x509TrustManager = null;
        try {
            x509TrustManager = SslTrustManagers.getTrustManager();
            SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // A failed connection is not retried on another route, so failures reach the caller within
        // the timeouts below.
        builder.retryOnConnectionFailure(false);
        builder.readTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(3, TimeUnit.SECONDS);
        builder.connectTimeout(3, TimeUnit.SECONDS);
        // The call timeout bounds the whole call, so the three per-phase limits cannot add up past
        // 3 seconds in total.
        builder.callTimeout(3, TimeUnit.SECONDS);
        builder.eventListener(eventListener);

        if (x509TrustManager != null && sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
        }
        this.httpClient = builder.build();
    }
}
