/*
 * Finds a channel's servers by posting its settings as JSON to each rtc manager address in turn on
 * a background thread. It hands the first 200 reply body, or the last error, to the listener. Each
 * request starts its own thread, and the volatile worker field names the only thread whose result
 * still counts, so a newer request or release silences older ones. The listener is called on that
 * background thread, not on the caller's.
 */
package com.dorvinia.lizhifm.dore.utilities;

import com.dorvinia.lizhifm.dore.internal.ChannelInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Logging;

/**
 * Asks the rtc manager which signal and turn server a channel uses: a JSON POST of the channel to
 * {@code <address>/dispatch}, trying each address in order until one answers 200.
 */
public class DispatchServer {
    private static final String TAG = "DispatchServer";
    private static final int TIMEOUT_MS = 3000;
    /**
     * Thread of the latest request; each request thread checks it before every attempt and before
     * reporting, and quits quietly once it has been replaced or cleared.
     */
    private volatile Thread worker;

    public interface IRtcRequestListener {
        void onRequestSuccess(String host, String result);

        void onRequestFailure(String host, String errMsg);
    }

    public void request(ArrayList<String> addresses, ChannelInfo info, IRtcRequestListener listener) {
        // The address list is copied and the body serialized up front, so later changes to the
        // caller's list or ChannelInfo do not affect a request already started.
        final ArrayList<String> hosts = new ArrayList<>(addresses);
        final String body = toJson(info);
        Thread thread = new Thread(() -> {
            String host = "";
            // With an empty address list the loop never runs, and failure is reported with an
            // empty host and this message.
            String error = "no rtc manager address";
            for (String address : hosts) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                host = address;
                try {
                    // A non-200 status, a timeout or an IO error throws here and moves on to the
                    // next address; with [a, b] where a answers 500, b is tried, and if b also
                    // fails the failure names b with b's error.
                    String result = post(address + "/dispatch", body);
                    if (worker == Thread.currentThread()) {
                        listener.onRequestSuccess(address, result);
                    }
                    return;
                } catch (Exception e) {
                    error = e.toString();
                    Logging.w(TAG, "dispatch " + address + ": " + error);
                }
            }
            if (worker == Thread.currentThread()) {
                listener.onRequestFailure(host, error);
            }
        }, "RtcDispatch");
        // worker is set before start so the new thread's first check finds itself; set after
        // start, the thread could see a stale value and exit at once.
        worker = thread;
        thread.start();
    }

    /**
     * Drops the reply of a request still running.
     */
    public void release() {
        worker = null;
    }

    private static String toJson(ChannelInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", info.appId);
            json.put("channelId", info.channelId);
            json.put("uid", info.uid);
            json.put("role", info.role);
            json.put("useSsl", info.useSsl);
            json.put("mode", info.mode);
            json.put("isEmulator", info.isEmulator);
            json.put("clientInfo", info.clientInfo);
            json.put("blockedIps", new JSONArray(info.blockedIps));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String post(String address, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Each attempt waits at most TIMEOUT_MS to connect and at most TIMEOUT_MS for each
            // read, so a dead address costs a few seconds before the next one is tried.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, counts as a failure of this
            // address.
            if (code != 200) {
                throw new IllegalStateException("http " + code);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                // The body is read to end of stream and decoded as UTF-8 in one go, so multi-byte
                // characters split across chunks come out whole.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
            }
            return buffer.toString("UTF-8");
        } finally {
            // Runs on success and on every failure path, releasing the connection before the next
            // address is tried.
            connection.disconnect();
        }
    }
}
