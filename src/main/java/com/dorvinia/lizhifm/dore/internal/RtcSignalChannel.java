/*
 * Builds outgoing JSON requests, each with a fresh transaction id, and passes them to the current
 * BaseConnectEngine only while its connection is open; otherwise they are logged and dropped.
 * connect tears down any earlier connection, records the room, uid and client info, then starts a
 * new engine. The engine's onOpen callback marks the channel connected and sends the join or
 * rejoin. onMessage parses each server reply and routes it by name to the SignalEventInterface,
 * keeping the publisher handle and whether a subscribe arrived. sendOffer only stores the offer,
 * so it must be called before the connection opens for the offer to ride on the join.
 */
package com.dorvinia.lizhifm.dore.internal;

import com.dorvinia.lizhifm.quic.QuicheConnectEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.SessionDescription;

/**
 * Janus-style signalling over a websocket (quicMode 0) or quic connection. Every message is one JSON
 * object whose "janus" field names it. A join opens a new connection and goes out once it is open,
 * carrying the local offer when one was made. Events from the server reach the SignalEventInterface.
 */
public class RtcSignalChannel implements BaseConnectEngine.IConnectListner {
    private static final String TAG = "RtcSignalChannel";
    private final SignalEventInterface events;
    private BaseConnectEngine connection;
    private boolean useSsl = true;
    /**
     * A value of 2 means publisher; any other value makes onOpen send ptype subscriber and never
     * attach the offer.
     */
    private int signalMode = 2;
    private int quicMode = 0;
    private boolean disableIceDtls = false;
    private boolean localMuted = false;
    private boolean connected = false;
    /**
     * Reset on each connect, so onFirstSignalRecv fires once per connection.
     */
    private boolean firstMessage = true;
    private boolean exactSubscribeTime = false;
    private boolean rejoin = false;
    /**
     * Never reset on connect; message pre-increments it, so the first request of the channel's
     * life carries "1".
     */
    private long transaction = 0;
    /**
     * Kept across reconnects until release, so a rejoin of a publisher resends the same offer.
     */
    private SessionDescription offer;
    private String channelId;
    private String clientInfo;
    private long uid;
    /**
     * Set from a joined reply and not cleared on connect; published events report this value
     * rather than any handle in their own message.
     */
    private long publisherHandle;

    public RtcSignalChannel(SignalEventInterface events) {
        this.events = events;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    /**
     * 2 joins as a publisher (with an offer), 3 as a subscriber.
     */
    public void setSignalMode(int signalMode) {
        this.signalMode = signalMode;
    }

    public void setDisableIceDtls(boolean disableIceDtls) {
        this.disableIceDtls = disableIceDtls;
    }

    public void setQuicMode(int quicMode) {
        this.quicMode = quicMode;
    }

    public void join(String channelId, String clientInfo, long uid, String url) {
        connect(channelId, clientInfo, uid, url, false);
    }

    public void rejoin(String channelId, String clientInfo, long uid, String url) {
        connect(channelId, clientInfo, uid, url, true);
    }

    private synchronized void connect(String channelId, String clientInfo, long uid, String url, boolean rejoin) {
        Logging.i(TAG, (rejoin ? "rejoin " : "join ") + channelId + " -- " + url);
        // Runs before the fields are overwritten, so any open connection says leave and is
        // detached before the new join state is set.
        disconnect();
        this.channelId = channelId;
        this.clientInfo = clientInfo;
        this.uid = uid;
        this.rejoin = rejoin;
        firstMessage = true;
        exactSubscribeTime = false;
        // A quicMode of 0 or less builds a new WebsocketEngine each time; a positive value uses
        // QuicheConnectEngine.getInstance().
        connection = quicMode > 0 ? QuicheConnectEngine.getInstance() : new WebsocketEngine();
        // Set before initConnection so that this connection's open and failure callbacks reach
        // this channel.
        connection.setConnectListener(this);
        connection.initConnection(url);
    }

    /**
     * Says leave on an open connection, then closes it. Later events of the old connection are
     * dropped.
     */
    public synchronized void disconnect() {
        if (connection == null) {
            return;
        }
        if (connected) {
            // Sent while connected is still true; send drops anything once the flag clears.
            send(message("leave"));
        }
        connection.setConnectListener(null);
        connection.closeSignalChannel();
        connection = null;
        connected = false;
    }

    public void release() {
        disconnect();
        // With the offer cleared, a later publisher join carries no jsep until sendOffer is called
        // again.
        offer = null;
    }

    public void sendOffer(SessionDescription sdp) {
        // Nothing is sent here; an offer stored after the join has gone out is only used on a
        // later join or rejoin.
        offer = sdp;
    }

    public void sendAnswer(long handle, SessionDescription sdp) {
        JSONObject json = message("answer");
        try {
            json.put("handle", handle);
            json.put("jsep", jsep(sdp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    public void sendCandidate(long handle, IceCandidate candidate) {
        JSONObject json = message("trickle");
        try {
            JSONObject value = new JSONObject();
            // Each candidate goes out as its own trickle message, keyed by the handle it belongs
            // to.
            value.put("candidate", candidate.sdp);
            value.put("sdpMid", candidate.sdpMid);
            value.put("sdpMLineIndex", candidate.sdpMLineIndex);
            json.put("handle", handle);
            json.put("candidate", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    public void sendCandidatesCompleted(long handle) {
        JSONObject json = message("trickle");
        try {
            json.put("handle", handle);
            // A completed flag in place of candidate fields marks the end of candidates for this
            // handle.
            json.put("candidate", new JSONObject().put("completed", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    public void muteLocal(boolean mute) {
        // The flag is stored before sending, so even when send drops the request while
        // disconnected, the next join still reports this mute state.
        localMuted = mute;
        JSONObject json = message("mute");
        try {
            json.put("muted", mute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    public void addRtmpStream(String url, int sampleRate, int channels, int bitRate, int volIndicateType) {
        JSONObject json = message("rtmp_add");
        try {
            json.put("url", url);
            json.put("sampleRate", sampleRate);
            json.put("channels", channels);
            json.put("bitRate", bitRate);
            json.put("volIndicateType", volIndicateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    public void removeRtmpStream() {
        send(message("rtmp_remove"));
    }

    /**
     * Whether the server has sent a subscription on this connection, so the first received packet
     * can be timed from it.
     */
    public boolean hasExactSubscribeTime() {
        return exactSubscribeTime;
    }

    private JSONObject message(String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("janus", name);
            // All requests share one counter, so ids are distinct and increasing as strings, e.g.
            // "1", "2", "3".
            json.put("transaction", String.valueOf(++transaction));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject jsep(SessionDescription sdp) throws JSONException {
        return new JSONObject().put("type", sdp.type.canonicalForm()).put("sdp", sdp.description);
    }

    private synchronized void send(JSONObject json) {
        // Both checks are needed: connection is null after disconnect, and connected is false
        // between connect and onOpen or after onFailure.
        if (connection == null || !connected) {
            Logging.w(TAG, "not connected, drop " + json.optString("janus"));
            return;
        }
        connection.sendMessage(json.toString());
    }

    @Override
    public void onOpen() {
        synchronized (this) {
            // Must be true before the join below, or send would drop it.
            connected = true;
        }
        events.onSignalConnected();
        JSONObject json = message(rejoin ? "rejoin" : "join");
        try {
            json.put("room", channelId);
            json.put("uid", uid);
            json.put("client", clientInfo);
            json.put("ptype", signalMode == 2 ? "publisher" : "subscriber");
            json.put("muted", localMuted);
            json.put("useSsl", useSsl);
            json.put("disableIceDtls", disableIceDtls);
            // The offer rides only on a publisher join; subscribers get their remote jsep later in
            // a subscribe message.
            if (signalMode == 2 && offer != null) {
                json.put("jsep", jsep(offer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(json);
    }

    @Override
    public void onMessage(String message) {
        if (firstMessage) {
            firstMessage = false;
            events.onFirstSignalRecv();
        }
        try {
            JSONObject json = new JSONObject(message);
            String name = json.optString("janus");
            // optLong yields 0 when handle is absent, so events from messages without one get
            // handle 0.
            long handle = json.optLong("handle");
            switch (name) {
                case "joined":
                    // A publisher's join carries its stream handle and the answer to its offer.
                    if (json.has("handle")) {
                        publisherHandle = handle;
                        events.onPublisherJoined(handle, json.optLong("uid"));
                    }
                    if (json.has("jsep")) {
                        events.onPublisherRemoteJsep(handle, json.optLong("uid"), json.getJSONObject("jsep"));
                    }
                    break;
                case "webrtcup":
                    events.onJoinSuccess(handle);
                    break;
                case "published":
                    // Reports the handle last stored from a joined reply, or 0 if none has
                    // arrived.
                    events.onPublishSuccess(publisherHandle);
                    break;
                case "subscribe":
                    exactSubscribeTime = true;
                    // getJSONObject throws when jsep is missing, which jumps to the catch and
                    // skips this callback, though exactSubscribeTime is already set. feed defaults
                    // to "publisher".
                    events.subscriberHandleRemoteJsep(handle, json.optLong("uid"), json.optString("feed", "publisher"), json.getJSONObject("jsep"));
                    break;
                case "leaving":
                    events.onLeaving(handle, json.optLong("uid"), json.optString("room"), json.optString("reason"));
                    break;
                case "mute":
                    events.onUserMute(json.optLong("uid"), json.optBoolean("muted"));
                    break;
                case "nopublisher":
                    events.onNoPublisherInRoom(json.optLong("room"));
                    break;
                case "rtmp":
                    handleRtmp(json);
                    break;
                case "warning":
                    events.onSignalWarning(json.optInt("code"), json.optString("reason"));
                    break;
                case "error":
                    events.onSignalError(json.optInt("code"), json.optString("reason"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Unparsable text or a missing required jsep is only logged, and no event reaches the
            // listener.
            Logging.e(TAG, "bad signal message: " + message);
        }
    }

    private void handleRtmp(JSONObject json) {
        String result = json.optString("result");
        if ("added".equals(result)) {
            // The url and optional volume indicator type are reported before onRPSAddSuccess, so
            // listeners already have them when success arrives.
            events.onRPSReceiveUrl(json.optString("url"));
            if (json.has("volIndicateType")) {
                events.onRPSVolIndicateType(json.optInt("volIndicateType"));
            }
            events.onRPSAddSuccess();
        } else if ("removed".equals(result)) {
            events.onRPSRemoveSuccess();
        } else {
            // Any other result, including a missing one, counts as an error, with code 0 when the
            // message gives none.
            events.onRPSError(json.optInt("code"));
        }
    }

    @Override
    public void onFailure(int code, String message) {
        synchronized (this) {
            // Later sends are dropped until a new connect opens a connection; the engine itself
            // stays assigned until disconnect.
            connected = false;
        }
        events.onSignalError(code, message);
    }
}
