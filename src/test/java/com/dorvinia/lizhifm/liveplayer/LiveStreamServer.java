/*
 * Serves one fixed FLV stream and collects pushed uploads for the player and push tests, all from
 * one handler on an ephemeral loopback port. stream() builds the bytes from tag() on each GET. The
 * GET handler then blocks on ended, so the response stays open like a live broadcast until end()
 * or stop() releases it. With no executor set, HttpServer runs handlers on its own single thread,
 * so a request that arrives while a room.flv response is held waits for end().
 */
package com.dorvinia.lizhifm.liveplayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * A local live stream for the player tests: /live/room.flv serves an FLV header, a script tag and
 * audio tags whose AAC-flagged bodies hold 16-bit PCM (every sample of tag k is 1000 + k), with an
 * "EXIN" sync video tag carrying "hello" after tag 30, and
 * keeps the connection open until end() is called; a POST stores its body in pushed; anything
 * else is 404.
 */
public class LiveStreamServer {
    public static final int TAGS = 60;
    public static final int SAMPLES = 512;
    private final HttpServer server;
    /**
     * Released by end(). Because it is a latch, later calls change nothing, and a GET that arrives
     * after end() does not block.
     */
    private final CountDownLatch ended = new CountDownLatch(1);
    public final CountDownLatch pushDone = new CountDownLatch(1);
    /**
     * Set before pushDone counts down, so a thread that saw the latch open also sees the body.
     */
    public volatile byte[] pushed;

    public LiveStreamServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                pushed = readAll(exchange.getRequestBody());
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(200, -1);
                pushDone.countDown();
            } else if (exchange.getRequestURI().getPath().equals("/live/room.flv")) {
                // A length of 0 sends the body chunked, with no length known in advance.
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(stream());
                out.flush();
                try {
                    ended.await();
                } catch (InterruptedException ignored) {
                    // end the stream
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String scheme, String path) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Ends the live stream. */
    public void end() {
        ended.countDown();
    }

    public void stop() {
        // Releases any GET still held open so its handler can finish before the server is stopped
        // without delay.
        end();
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the body; a read of 0 would also stop the
        // loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static byte[] stream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 13 bytes: the 9-byte FLV header plus the 4-byte size of the tag before the first, which
        // is 0.
        out.write(new byte[] {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0});
        // A 13-byte script body, so this tag is 28 bytes and audio starts at offset 41.
        out.write(tag(18, new byte[] {2, 0, 10, 'o', 'n', 'M', 'e', 't', 'a', 'D', 'a', 't', 'a'}));
        for (int k = 1; k <= TAGS; k++) {
            // Each body is the 0xaf flag byte, a 1, and 512 little-endian samples of 1000 + k; for
            // k = 1, 1001 is written as 0xE9, 0x03.
            byte[] body = new byte[2 + SAMPLES * 2];
            body[0] = (byte) 0xaf;
            body[1] = 1;
            for (int i = 0; i < SAMPLES; i++) {
                body[2 + i * 2] = (byte) (1000 + k);
                body[3 + i * 2] = (byte) ((1000 + k) >> 8);
            }
            out.write(tag(8, body));
            if (k == 30) {
                // The byte before "hello" is its length, 5; the players report this tag as sync
                // hello.
                out.write(tag(9, new byte[] {0x17, 1, 'E', 'X', 'I', 'N', 5, 'h', 'e', 'l', 'l', 'o'}));
            }
        }
        return out.toByteArray();
    }

    static byte[] tag(int type, byte[] body) {
        // An 11-byte header whose timestamp and stream id stay 0, then the body, then a 4-byte
        // trailer holding the tag size.
        byte[] tag = new byte[11 + body.length + 4];
        tag[0] = (byte) type;
        // Body size as a 24-bit big-endian number.
        tag[1] = (byte) (body.length >> 16);
        tag[2] = (byte) (body.length >> 8);
        tag[3] = (byte) body.length;
        System.arraycopy(body, 0, tag, 11, body.length);
        int size = 11 + body.length;
        // Only the low two bytes of the trailer are written, which holds sizes up to 65535. An
        // audio body of 1026 gives 1037, stored as 0x04, 0x0D.
        tag[tag.length - 2] = (byte) (size >> 8);
        tag[tag.length - 1] = (byte) size;
        return tag;
    }
}
