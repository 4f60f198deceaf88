// The RTC part of the replacement server, for the dore engine (com.dorvinia.lizhifm.dore): the rtc manager's
// POST /dispatch, which hands out this server's websocket signal port, and that signal server itself (RFC 6455
// handshake and text frames on a plain socket), speaking the engine's Janus-style JSON messages with real room
// state: who is in which room, who publishes, who is subscribed to whom. No media flows (see stubs/java/org/webrtc).
package com.zentezo.smartlife.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class RtcSignalServer {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /** The STUN/TURN address handed out with the signal server; no media flows here, nothing listens there. */
    private static final String STUN_PORT = "3478";

    private final ServerSocket signal;
    private final Map<String, List<Peer>> rooms = new LinkedHashMap<>();
    private final AtomicLong handles = new AtomicLong(1000);
    public final AtomicInteger dispatchRequests = new AtomicInteger();

    RtcSignalServer() throws IOException {
        signal = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!signal.isClosed()) {
                try {
                    Peer peer = new Peer(signal.accept());
                    Thread t = new Thread(peer::run, "rtc-signal-peer");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "rtc-signal");
        accept.setDaemon(true);
        accept.start();
    }

    public int signalPort() {
        return signal.getLocalPort();
    }

    /** The uids connected in the room (the host's stream is not a connection), publishers marked "p:uid", listeners "s:uid". */
    public synchronized List<String> members(String room) {
        List<String> members = new ArrayList<>();
        for (Peer peer : rooms.getOrDefault(room, List.of())) {
            if (peer.socket != null) members.add((peer.publishing ? "p:" : "s:") + peer.uid);
        }
        return members;
    }

    void stop() {
        List<Peer> all = new ArrayList<>();
        synchronized (this) {
            for (List<Peer> peers : rooms.values()) all.addAll(peers);
        }
        try {
            signal.close();
            for (Peer peer : all) if (peer.socket != null) peer.socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** POST /dispatch {appId, channelId, uid, role, ...}: where the channel's signal server is. */
    void dispatch(HttpExchange exchange) throws IOException {
        dispatchRequests.incrementAndGet();
        JsonObject reply = new JsonObject();
        JsonObject request = null;
        try {
            JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            request = body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            // answered below
        }
        if (!"POST".equals(exchange.getRequestMethod()) || request == null || !request.has("appId")
                || !request.has("channelId") || request.get("channelId").getAsString().isEmpty() || !request.has("uid")) {
            reply.addProperty("msg", "appId, channelId and uid are needed");
            Replies.json(exchange, 400, reply);
            return;
        }
        reply.addProperty("signalServerIp", "127.0.0.1");
        reply.addProperty("signalServerPort", String.valueOf(signalPort()));
        reply.addProperty("stunServerIp", "127.0.0.1");
        reply.addProperty("stunServerPort", STUN_PORT);
        Replies.json(exchange, 200, reply);
    }

    private static JsonObject message(String janus) {
        JsonObject json = new JsonObject();
        json.addProperty("janus", janus);
        return json;
    }

    private static JsonObject jsep(String type, String sdp) {
        JsonObject jsep = new JsonObject();
        jsep.addProperty("type", type);
        jsep.addProperty("sdp", sdp);
        return jsep;
    }

    /** The answer to an offer: its session and audio lines, without its candidates, taking the active DTLS role. */
    private static String answer(String offer) {
        StringBuilder sdp = new StringBuilder();
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("a=candidate") || line.startsWith("s=")) continue;
            sdp.append(line.equals("a=setup:actpass") ? "a=setup:active" : line).append("\r\n");
            if (line.startsWith("o=")) sdp.append("s=answer\r\n");
        }
        return sdp.toString();
    }

    /** The offer this server makes to a subscriber of one publisher's stream. */
    private static String offer(long feedHandle) {
        return "v=0\r\no=- " + feedHandle + " 0 IN IP4 127.0.0.1\r\ns=feed\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n"
                + "a=rtpmap:111 opus/48000/2\r\na=sendonly\r\n";
    }

    // ------------------------------------------------------------------ room state (all under this lock)

    private synchronized void join(Peer peer, JsonObject json) {
        String room = json.has("room") ? json.get("room").getAsString() : "";
        long uid = json.has("uid") ? json.get("uid").getAsLong() : 0;
        if (room.isEmpty() || uid <= 0) {
            JsonObject error = message("error");
            error.addProperty("code", 3);
            error.addProperty("reason", "room id check failure");
            peer.send(error);
            return;
        }
        if (peer.room != null) leave(peer, "rejoin");
        // a rejoin on a new connection replaces the uid's old one
        for (Peer old : new ArrayList<>(rooms.getOrDefault(room, List.of()))) {
            if (old.uid == uid) leave(old, "rejoin");
        }
        peer.room = room;
        peer.uid = uid;
        peer.muted = json.has("muted") && json.get("muted").getAsBoolean();
        peer.publisher = "publisher".equals(json.has("ptype") ? json.get("ptype").getAsString() : "");
        rooms.computeIfAbsent(room, r -> new ArrayList<>()).add(peer);
        JsonObject joined = message("joined");
        joined.addProperty("uid", uid);
        if (peer.publisher) {
            peer.handle = handles.incrementAndGet();
            joined.addProperty("handle", peer.handle);
            if (json.has("jsep")) {
                joined.add("jsep", jsep("answer", answer(json.getAsJsonObject("jsep").get("sdp").getAsString())));
            }
        }
        peer.send(joined);
        boolean anyPublisher = false;
        for (Peer other : rooms.get(room)) {
            if (other != peer && other.publishing) {
                subscribe(peer, other);
                anyPublisher = true;
            }
        }
        if (!peer.publisher && !anyPublisher) {
            JsonObject none = message("nopublisher");
            none.addProperty("room", room);
            peer.send(none);
        }
    }

    /** The host of a live room publishes its stream there (the host is not this app: a peer on no connection). */
    public synchronized void hostPublishes(String room, long uid) {
        List<Peer> peers = rooms.computeIfAbsent(room, r -> new ArrayList<>());
        for (Peer peer : peers) if (peer.socket == null) return;
        Peer host = new Peer(null);
        host.room = room;
        host.uid = uid;
        host.publisher = true;
        host.publishing = true;
        host.handle = handles.incrementAndGet();
        for (Peer peer : peers) subscribe(peer, host);
        peers.add(host);
    }

    /** The host stops publishing (the live has ended): its listeners are told. */
    public synchronized void hostLeaves(String room) {
        for (Peer peer : new ArrayList<>(rooms.getOrDefault(room, List.of()))) {
            if (peer.socket == null) leave(peer, "leave");
        }
    }

    /** Offers peer the stream of publisher on a new handle. */
    private void subscribe(Peer peer, Peer publisher) {
        long handle = handles.incrementAndGet();
        peer.feeds.put(handle, publisher);
        JsonObject subscribe = message("subscribe");
        subscribe.addProperty("handle", handle);
        subscribe.addProperty("uid", publisher.uid);
        subscribe.addProperty("feed", "publisher");
        subscribe.add("jsep", jsep("offer", offer(publisher.handle)));
        peer.send(subscribe);
    }

    private synchronized void trickle(Peer peer, long handle) {
        if (peer.room == null || handle != peer.handle && !peer.feeds.containsKey(handle)) {
            warn(peer, 404, "no such handle " + handle);
            return;
        }
        if (!peer.up.add(handle)) return;
        JsonObject up = message("webrtcup");
        up.addProperty("handle", handle);
        peer.send(up);
        if (handle == peer.handle) {
            peer.publishing = true;
            peer.send(message("published"));
            for (Peer other : rooms.get(peer.room)) {
                if (other != peer) subscribe(other, peer);
            }
        }
    }

    private synchronized void mute(Peer peer, boolean muted) {
        peer.muted = muted;
        if (peer.room == null) return;
        JsonObject mute = message("mute");
        mute.addProperty("uid", peer.uid);
        mute.addProperty("muted", muted);
        for (Peer other : rooms.get(peer.room)) {
            if (other != peer) other.send(mute);
        }
    }

    private synchronized void rtmp(Peer peer, JsonObject json) {
        JsonObject rtmp = message("rtmp");
        boolean add = "rtmp_add".equals(json.get("janus").getAsString());
        String url = json.has("url") ? json.get("url").getAsString() : "";
        if (!peer.publishing) {
            rtmp.addProperty("result", "error");
            rtmp.addProperty("code", 1);
        } else if (add && !url.matches("(rtmp|https?)://.+")) {
            rtmp.addProperty("result", "error");
            rtmp.addProperty("code", 2);
        } else if (!add && peer.rtmpUrl == null) {
            rtmp.addProperty("result", "error");
            rtmp.addProperty("code", 3);
        } else if (add) {
            peer.rtmpUrl = url;
            rtmp.addProperty("result", "added");
            rtmp.addProperty("url", url);
            if (json.has("volIndicateType")) rtmp.add("volIndicateType", json.get("volIndicateType"));
        } else {
            peer.rtmpUrl = null;
            rtmp.addProperty("result", "removed");
        }
        peer.send(rtmp);
    }

    /** The peer leaves its room: those subscribed to its stream are told on their handles. */
    private synchronized void leave(Peer peer, String reason) {
        if (peer.room == null) return;
        List<Peer> peers = rooms.get(peer.room);
        peers.remove(peer);
        for (Peer other : peers) {
            for (Map.Entry<Long, Peer> feed : new ArrayList<>(other.feeds.entrySet())) {
                if (feed.getValue() != peer) continue;
                other.feeds.remove(feed.getKey());
                other.up.remove(feed.getKey());
                JsonObject leaving = message("leaving");
                leaving.addProperty("handle", feed.getKey());
                leaving.addProperty("uid", peer.uid);
                leaving.addProperty("room", peer.room);
                leaving.addProperty("reason", reason);
                other.send(leaving);
            }
        }
        if (peers.isEmpty()) rooms.remove(peer.room);
        peer.room = null;
        peer.publishing = false;
        peer.rtmpUrl = null;
        peer.feeds.clear();
        peer.up.clear();
    }

    private static void warn(Peer peer, int code, String reason) {
        JsonObject warning = message("warning");
        warning.addProperty("code", code);
        warning.addProperty("reason", reason);
        peer.send(warning);
    }

    // ------------------------------------------------------------------ one websocket connection

    private final class Peer {
        final Socket socket;
        String room;
        long uid;
        boolean publisher;
        boolean publishing;
        boolean muted;
        long handle;
        String rtmpUrl;
        /** Subscription handles of this peer and whose stream each carries. */
        final Map<Long, Peer> feeds = new LinkedHashMap<>();
        /** Handles that have had their first trickle. */
        final java.util.Set<Long> up = new java.util.HashSet<>();

        Peer(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                if (!handshake(in)) return;
                StringBuilder text = new StringBuilder();
                while (true) {
                    int b0 = in.read();
                    if (b0 < 0) break;
                    int b1 = in.read();
                    long length = b1 & 0x7f;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] data = new byte[(int) length];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0f;
                    if (opcode == 8) {
                        frame(0x88, data);
                        break;
                    } else if (opcode == 9) {
                        frame(0x8a, data);
                    } else if (opcode == 1 || opcode == 0) {
                        text.append(new String(data, StandardCharsets.UTF_8));
                        if ((b0 & 0x80) != 0) {
                            handle(text.toString());
                            text.setLength(0);
                        }
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                leave(this, "lost");
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }

        private boolean handshake(InputStream in) throws IOException {
            StringBuilder head = new StringBuilder();
            while (head.length() < 8192 && !head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) return false;
                head.append((char) c);
            }
            String key = null;
            String protocol = null;
            for (String line : head.toString().split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                if (lower.startsWith("sec-websocket-protocol:")) protocol = line.substring(23).trim();
            }
            OutputStream out = socket.getOutputStream();
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n"
                    + (protocol != null ? "Sec-WebSocket-Protocol: " + protocol + "\r\n" : "") + "\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            return true;
        }

        private void handle(String text) {
            JsonObject json;
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                warn(this, 400, "not a JSON object");
                return;
            }
            String janus = json.has("janus") ? json.get("janus").getAsString() : "";
            long handle = json.has("handle") ? json.get("handle").getAsLong() : 0;
            switch (janus) {
                case "join":
                case "rejoin":
                    join(this, json);
                    break;
                case "trickle":
                    trickle(this, handle);
                    break;
                case "answer":
                    synchronized (RtcSignalServer.this) {
                        if (!feeds.containsKey(handle)) warn(this, 404, "no such handle " + handle);
                    }
                    break;
                case "mute":
                    mute(this, json.has("muted") && json.get("muted").getAsBoolean());
                    break;
                case "rtmp_add":
                case "rtmp_remove":
                    rtmp(this, json);
                    break;
                case "leave":
                    leave(this, "leave");
                    break;
                default:
                    warn(this, 400, "unknown message " + janus);
                    break;
            }
        }

        void send(JsonObject json) {
            frame(0x81, json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** One unmasked frame, as a server sends. */
        synchronized void frame(int first, byte[] data) {
            if (socket == null) return; // the host's side: nothing to send
            try {
                OutputStream out = socket.getOutputStream();
                out.write(first);
                if (data.length < 126) {
                    out.write(data.length);
                } else if (data.length < 65536) {
                    out.write(126);
                    out.write(data.length >> 8);
                    out.write(data.length);
                } else {
                    out.write(127);
                    for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) data.length >> shift));
                }
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // connection gone
            }
        }
    }
}
