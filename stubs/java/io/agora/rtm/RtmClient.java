// Stand-in for Agora RTM's RtmClient (Agora RTM is not served): an in-process message hub. Clients log in
// under a user id and join channels; the other side of a room hands channel and peer messages in through
// sendChannelMessage/sendPeerMessage. With the setting agora.rtm.address naming the replacement server, a
// logged-in client fetches what the server sends it (GET <address>/rtm/poll?uid=) and hands that in the same way.
package io.agora.rtm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmClient {
    static final Map<String, List<RtmChannel>> CHANNELS = new ConcurrentHashMap<>();
    private static final Map<String, RtmClient> LOGGED_IN = new ConcurrentHashMap<>();

    public static final String ADDRESS_SETTING = "agora.rtm.address";

    private final RtmClientListener listener;
    volatile String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener is null");
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        // A null or empty token fails here, whereas the SDK accepts a null token for a project
        // that has no app certificate.
        if (token == null || token.isEmpty() || userId == null || userId.isEmpty()) {
            if (callback != null) callback.onFailure(new ErrorInfo(3, "LOGIN_ERR_INVALID_ARGUMENT"));
            return;
        }
        this.userId = userId;
        LOGGED_IN.put(userId, this);
        String address = System.getProperty(ADDRESS_SETTING);
        // as the SDK does, the result comes on its own thread, after login() has returned
        Thread session = new Thread(() -> {
            if (address != null) fetch(address + "/rtm/login?uid=" + userId);
            listener.onConnectionStateChanged(3, 2);
            if (callback != null) callback.onSuccess(null);
            if (address != null) poll(address, userId);
        }, "rtm-session");
        session.setDaemon(true);
        session.start();
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setReadTimeout(30000);
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Fetches the server's messages for this user while it stays logged in under that id. */
    private void poll(String address, String uid) {
        // The loop stops only when userId changes, and that is checked after each fetch, so after
        // logout it can run for up to one more 30-second read. A failed fetch returns an empty
        // string, which JSONArray rejects, so the loop waits one second before asking again.
        while (uid.equals(userId)) {
            try {
                JSONArray messages = new JSONArray(fetch(address + "/rtm/poll?uid=" + uid));
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    String kind = m.getString("kind");
                    if (kind.equals("channel")) sendChannelMessage(m.getString("channel"), m.getString("from"), m.getString("text"));
                    else if (kind.equals("peer")) sendPeerMessage(uid, m.getString("from"), m.getString("text"));
                    else if (kind.equals("tokenExpired")) expireToken(uid);
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    public void logout(ResultCallback<Void> callback) {
        if (userId != null) LOGGED_IN.remove(userId, this);
        userId = null;
        // Unlike login here and unlike the SDK, the state change and the callback come at once on
        // the caller's thread, before logout returns.
        listener.onConnectionStateChanged(1, 8);
        if (callback != null) callback.onSuccess(null);
    }

    public void renewToken(String token, ResultCallback<Void> callback) {
        // With no callback nothing happens, and any non-empty token counts as renewed without
        // being checked; the SDK renews the token whether or not a callback is given.
        if (callback == null) return;
        if (token == null || token.isEmpty()) callback.onFailure(new ErrorInfo(2, "RENEW_TOKEN_ERR_INVALID_ARGUMENT"));
        else callback.onSuccess(null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (userId == null) throw new IllegalStateException("not logged in");
        return new RtmChannel(this, channelId, channelListener);
    }

    public void release() {
        if (userId != null) LOGGED_IN.remove(userId, this);
        userId = null;
    }

    /** The other side of a room says something to everyone in the channel. Returns how many got it. */
    public static int sendChannelMessage(String channelId, String fromUserId, String text) {
        List<RtmChannel> members = CHANNELS.get(channelId);
        if (members == null) return 0;
        List<RtmChannel> copy = new ArrayList<>(members);
        for (RtmChannel c : copy) {
            c.listener.onMessageReceived(new RtmMessage(text), new RtmChannelMember(fromUserId, channelId));
        }
        return copy.size();
    }

    /** The other side of a room says something to one logged-in user. */
    public static boolean sendPeerMessage(String peerId, String fromUserId, String text) {
        RtmClient client = LOGGED_IN.get(peerId);
        if (client == null) return false;
        client.listener.onMessageReceived(new RtmMessage(text), fromUserId);
        return true;
    }

    /** The token a user logged in with has run out. */
    public static boolean expireToken(String userId) {
        RtmClient client = LOGGED_IN.get(userId);
        if (client == null) return false;
        client.listener.onTokenExpired();
        return true;
    }

    static List<RtmChannel> members(String channelId) {
        return CHANNELS.computeIfAbsent(channelId, k -> new CopyOnWriteArrayList<>());
    }
}
