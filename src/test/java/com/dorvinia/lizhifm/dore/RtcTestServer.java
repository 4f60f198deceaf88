/*
 * Both servers bind to free loopback ports: an HttpServer answers /dispatch with dispatchReply,
 * which names the signal port, and an accept thread hands each signal connection to a Peer running
 * on its own thread. A Peer upgrades the socket by hand, reads masked websocket frames and answers
 * join and trickle messages, and every text it reads lands in received for the tests to search.
 * Tests steer both servers through the package-private fields and through sendAll,
 * remotePublisherJoins and dropConnections; handles is shared, so handle numbers are unique across
 * peers.
 */
package com.dorvinia.lizhifm.dore;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The rtc manager (POST /dispatch) and a websocket signal server on 127.0.0.1, speaking the
 * engine's signalling: join/rejoin (a publisher's carries its offer) answered by joined (+answer),
 * a trickle on a new handle answered by webrtcup (+published for the publisher), leave, mute.
 */
public class RtcTestServer {
    /**
     * Raw text of every message from every peer, in arrival order; it is kept as text and parsed
     * again on each search.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Counts every dispatch POST, failed ones included.
     */
    final AtomicInteger dispatchRequests = new AtomicInteger();
    /**
     * The first failDispatches requests get status 500 and the first unreadableDispatches requests
     * get the body busy; both fields are volatile because the HTTP thread reads them.
     */
    volatile int failDispatches = 0;
    volatile int unreadableDispatches = 0;
    volatile String dispatchReply;
    private final HttpServer http;
    private final ServerSocket signal;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    /**
     * Starts at 1000 and is incremented before each use, so the first handle handed out is 1001.
     */
    private final AtomicLong handles = new AtomicLong(1000);
    private static final String SDP = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n";

    public RtcTestServer() throws IOException {
        signal = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // Built only after the signal socket exists, since it names that socket's port; tests may
        // replace it before joining.
        dispatchReply = "{\"signalServerIp\":\"127.0.0.1\",\"signalServerPort\":\"" + signal.getLocalPort()
                + "\",\"stunServerIp\":\"127.0.0.1\",\"stunServerPort\":\"3478\"}";
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/dispatch", exchange -> {
            exchange.getRequestBody().readAllBytes();
            int n = dispatchRequests.incrementAndGet();
            byte[] body = (n <= unreadableDispatches ? "busy" : dispatchReply).getBytes(StandardCharsets.UTF_8);
            // Body and status are chosen separately: with failDispatches 1, the first request gets
            // 500 with the normal reply and the second gets 200.
            int code = n <= failDispatches ? 500 : 200;
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        Thread accept = new Thread(() -> {
            // accept throws once stop closes the socket, which ends this thread; it is a daemon,
            // so it never holds the JVM open.
            while (!signal.isClosed()) {
                try {
                    Peer peer = new Peer(signal.accept());
                    peers.add(peer);
                    new Thread(peer::run).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Takes the arguments in key, value pairs; a non-String key or an odd count surfaces as
     * IllegalArgumentException.
     */
    static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String dispatchAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Matches on the janus field; a received text that is not JSON makes this throw
     * IllegalArgumentException.
     */
    public boolean receivedMessage(String janus) {
        for (String text : received) {
            if (janus.equals(parse(text).optString("janus"))) {
                return true;
            }
        }
        return false;
    }

    public JSONObject lastMessage(String janus) {
        JSONObject last = null;
        for (String text : received) {
            JSONObject json = parse(text);
            if (janus.equals(json.optString("janus"))) {
                last = json;
            }
        }
        return last;
    }

    /** A remote publisher appears: every client is offered a subscription. */
    public long remotePublisherJoins(long uid) {
        long handle = handles.incrementAndGet();
        sendAll(json("janus", "subscribe", "handle", handle, "uid", uid, "feed", "publisher",
                "jsep", json("type", "offer", "sdp", SDP)));
        return handle;
    }

    public void remotePublisherLeaves(long handle, long uid) {
        sendAll(json("janus", "leaving", "handle", handle, "uid", uid, "room", "r", "reason", "leave"));
    }

    /**
     * A peer whose socket is gone swallows the send failure.
     */
    void sendAll(JSONObject json) {
        for (Peer peer : peers) {
            peer.send(json);
        }
    }

    /** Drops every signal connection without a close frame. */
    void dropConnections() throws IOException {
        // The copy-on-write list iterates over a snapshot, so removing while looping is allowed;
        // closing each socket also ends that peer's read loop.
        for (Peer peer : peers) {
            peers.remove(peer);
            peer.socket.close();
        }
    }

    public void stop() throws IOException {
        // The HTTP server stops first, then closing the signal socket ends the accept thread, and
        // the open peers are dropped last.
        http.stop(0);
        signal.close();
        dropConnections();
    }

    private class Peer {
        final Socket socket;
        /**
         * Handle of this connection's publisher, 0 until a publisher joins or rejoins.
         */
        long publisherHandle;
        /**
         * Handles that have already had their webrtcup, so each one gets it once.
         */
        final List<Long> up = new CopyOnWriteArrayList<>();

        Peer(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                handshake(in);
                while (true) {
                    int b0 = in.read();
                    // The low four bits hold the opcode; end of stream or a close frame ends the
                    // connection.
                    if (b0 < 0 || (b0 & 0x0f) == 8) {
                        break;
                    }
                    // The low seven bits hold the length; 126 means a 16-bit length follows and
                    // 127 a 64-bit one, so a 300-byte message reads 126 and then 300.
                    long length = in.read() & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    } else if (length == 127) {
                        length = in.readLong();
                    }
                    // Client frames carry a four-byte mask; each payload byte is XORed with mask[i
                    // % 4], so payload byte 5 uses mask[1].
                    byte[] mask = new byte[4];
                    in.readFully(mask);
                    byte[] data = new byte[(int) length];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++) {
                        data[i] ^= mask[i % 4];
                    }
                    // Only text frames are handled; frames with other opcodes are read and
                    // dropped.
                    if ((b0 & 0x0f) == 1) {
                        handle(new String(data, StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception e) {
                // connection gone
            }
            // Reached on a close, at end of stream or after any failure, so a dead peer no longer
            // receives sendAll messages.
            peers.remove(this);
        }

        private void handshake(InputStream in) throws Exception {
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                head.append((char) in.read());
            }
            String key = "";
            for (String line : head.toString().split("\r\n")) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    // 18 is the length of sec-websocket-key:, and the header name is matched in
                    // lower case.
                    key = line.substring(18).trim();
                }
            }
            // The accept value is the SHA-1 of the client key plus the handshake's fixed suffix,
            // Base64 encoded; the reply also names janus-protocol as the subprotocol.
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\nSec-WebSocket-Protocol: janus-protocol\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        }

        private void handle(String text) {
            // Every message is recorded first, including types that get no answer, such as leave
            // or mute.
            received.add(text);
            JSONObject json = parse(text);
            long handle = json.optLong("handle");
            switch (json.optString("janus")) {
                case "join":
                case "rejoin":
                    // A publisher's join gets a new handle and an answer SDP; any other join gets
                    // joined with only the uid.
                    if ("publisher".equals(json.optString("ptype"))) {
                        publisherHandle = handles.incrementAndGet();
                        send(json("janus", "joined", "uid", json.optLong("uid"), "handle", publisherHandle,
                                "jsep", json("type", "answer", "sdp", SDP)));
                    } else {
                        send(json("janus", "joined", "uid", json.optLong("uid")));
                    }
                    break;
                case "trickle":
                    // Example: a publisher joins and gets handle 1001; its first trickle on 1001
                    // brings webrtcup and published, and a later trickle on 1001 brings nothing.
                    if (!up.contains(handle)) {
                        up.add(handle);
                        send(json("janus", "webrtcup", "handle", handle));
                        if (handle == publisherHandle) {
                            send(json("janus", "published"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Synchronized because the peer's own thread and sendAll on a test thread both write to
         * this socket; server frames go out unmasked.
         */
        synchronized void send(JSONObject json) {
            try {
                byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(0x81);
                if (data.length < 126) {
                    out.write(data.length);
                } else {
                    out.write(126);
                    // Example: a 300-byte message goes out as 126, 1, 44, the 16-bit length in
                    // big-endian order.
                    out.write(data.length >> 8);
                    out.write(data.length & 0xff);
                }
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // connection gone
            }
        }
    }
}
