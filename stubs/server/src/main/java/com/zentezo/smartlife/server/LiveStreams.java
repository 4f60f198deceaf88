// The live-stream part of the replacement server, for the HTTP-FLV player (liveplayer) and the stream pusher
// (liveutilities' ApmRtmpdump stand-in): GET /live/<room>.flv streams a generated tone as FLV audio tags in real
// time until the listener goes; POST /live/<room>.flv takes a pushed FLV stream and counts what arrives.
package com.zentezo.smartlife.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LiveStreams {
    static final int SAMPLE_RATE = 44100;
    /** Stereo frames a tag: 512 frames of 2 x 16 bits = 2048 payload bytes. */
    static final int FRAMES_PER_TAG = 512;
    /** Tags sent at once when a listener connects, so that its buffer fills without waiting. */
    private static final int PREBUFFER_TAGS = 40;

    /** What a push to one room has brought so far. */
    public static final class Push {
        public volatile long bytes;
        public volatile int audioTags;
        public volatile boolean ended;
    }

    private final Map<String, AtomicInteger> listeners = new ConcurrentHashMap<>();
    private final Map<String, Push> pushes = new ConcurrentHashMap<>();

    /** How many players are listening to the room now. */
    public int listeners(String room) {
        AtomicInteger n = listeners.get(room);
        return n == null ? 0 : n.get();
    }

    /** What was pushed to the room (the last push), or null when nothing was. */
    public Push pushed(String room) {
        return pushes.get(room);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/live/[^/]+\\.flv")) {
            Replies.bytes(exchange, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String room = path.substring(6, path.length() - 4);
        if ("POST".equals(exchange.getRequestMethod())) {
            receive(room, exchange);
            Replies.bytes(exchange, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            AtomicInteger count = listeners.computeIfAbsent(room, r -> new AtomicInteger());
            count.incrementAndGet();
            try {
                stream(room, exchange);
            } finally {
                count.decrementAndGet();
                exchange.close();
            }
        } else {
            Replies.bytes(exchange, 405, "text/plain", new byte[0]);
        }
    }

    /** Streams the room's tone until the listener closes the connection. */
    private static void stream(String room, HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/x-flv");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        // each room has its own pitch, between 220 and 880 Hz
        double hz = 220 + Math.floorMod(room.hashCode(), 661);
        try {
            out.write(new byte[] {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0});
            out.write(tag(18, 0, metaData()));
            long start = System.currentTimeMillis();
            long frame = 0;
            for (int n = 0; ; n++) {
                long time = frame * 1000 / SAMPLE_RATE;
                if (n >= PREBUFFER_TAGS) {
                    long wait = start + time - (PREBUFFER_TAGS * FRAMES_PER_TAG * 1000L / SAMPLE_RATE)
                            - System.currentTimeMillis();
                    if (wait > 0) {
                        out.flush();
                        Thread.sleep(wait);
                    }
                }
                byte[] body = new byte[2 + FRAMES_PER_TAG * 4];
                body[0] = (byte) 0xaf;
                body[1] = 1;
                for (int i = 0; i < FRAMES_PER_TAG; i++, frame++) {
                    short sample = (short) (Math.sin(2 * Math.PI * hz * frame / SAMPLE_RATE) * 8000);
                    for (int channel = 0; channel < 2; channel++) {
                        body[2 + i * 4 + channel * 2] = (byte) sample;
                        body[3 + i * 4 + channel * 2] = (byte) (sample >> 8);
                    }
                }
                out.write(tag(8, time, body));
            }
        } catch (IOException | InterruptedException e) {
            // the listener went
        }
    }

    /** onMetaData: AAC (10), 44.1 kHz, 16-bit, stereo, as an AMF0 ECMA array. */
    private static byte[] metaData() {
        ByteArrayOutputStream amf = new ByteArrayOutputStream();
        amfString(amf, 2, "onMetaData");
        amf.write(8);
        amf.writeBytes(new byte[] {0, 0, 0, 4});
        amfNumber(amf, "audiocodecid", 10);
        amfNumber(amf, "audiosamplerate", SAMPLE_RATE);
        amfNumber(amf, "audiosamplesize", 16);
        amfString(amf, -1, "stereo");
        amf.writeBytes(new byte[] {1, 1});
        amf.writeBytes(new byte[] {0, 0, 9});
        return amf.toByteArray();
    }

    private static void amfString(ByteArrayOutputStream amf, int marker, String s) {
        if (marker >= 0) amf.write(marker);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        amf.write(bytes.length >> 8);
        amf.write(bytes.length);
        amf.writeBytes(bytes);
    }

    private static void amfNumber(ByteArrayOutputStream amf, String key, double value) {
        amfString(amf, -1, key);
        amf.write(0);
        long bits = Double.doubleToLongBits(value);
        for (int shift = 56; shift >= 0; shift -= 8) amf.write((int) (bits >> shift));
    }

    /** One tag with its 4-byte previous-tag size after it. */
    static byte[] tag(int type, long time, byte[] body) {
        byte[] tag = new byte[11 + body.length + 4];
        tag[0] = (byte) type;
        tag[1] = (byte) (body.length >> 16);
        tag[2] = (byte) (body.length >> 8);
        tag[3] = (byte) body.length;
        tag[4] = (byte) (time >> 16);
        tag[5] = (byte) (time >> 8);
        tag[6] = (byte) time;
        tag[7] = (byte) (time >> 24);
        System.arraycopy(body, 0, tag, 11, body.length);
        int size = 11 + body.length;
        tag[tag.length - 4] = (byte) (size >> 24);
        tag[tag.length - 3] = (byte) (size >> 16);
        tag[tag.length - 2] = (byte) (size >> 8);
        tag[tag.length - 1] = (byte) size;
        return tag;
    }

    /** Reads a pushed FLV stream to its end, counting its bytes and audio tags. */
    private void receive(String room, HttpExchange exchange) throws IOException {
        Push push = new Push();
        pushes.put(room, push);
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        try {
            byte[] header = new byte[13];
            in.readFully(header);
            push.bytes += header.length;
            byte[] head = new byte[11];
            while (true) {
                in.readFully(head);
                int size = (head[1] & 0xff) << 16 | (head[2] & 0xff) << 8 | head[3] & 0xff;
                in.readFully(new byte[size + 4]);
                push.bytes += 11 + size + 4;
                if ((head[0] & 0x1f) == 8) push.audioTags++;
            }
        } catch (EOFException e) {
            // the pusher ended its stream
        } finally {
            push.ended = true;
        }
    }
}
