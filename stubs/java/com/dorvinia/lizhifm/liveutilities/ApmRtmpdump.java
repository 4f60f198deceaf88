// Stand-in for the native library apm-rtmpdump (FLV decoder, RTMP receive and send, Rubberband, equaliser, reverb, channel vocoder).
package com.dorvinia.lizhifm.liveutilities;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Plain Java in place of the native code. The "decoder" hands each FLV audio tag's payload on as
 * 16-bit little-endian PCM (the stream carries PCM in its AAC tags). An rtmp://host:port/path URL
 * is reached over HTTP at http://host:port/path: receiving reads an FLV stream with GET, sending
 * posts one as a chunked body. The effects (Rubberband, equaliser, reverb, vocoder) leave the
 * samples as they are.
 */
public class ApmRtmpdump {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> instances = new ConcurrentHashMap<>();

    public static long alloc(Object state) {
        long handle = nextHandle.getAndIncrement();
        instances.put(handle, state);
        return handle;
    }

    public static long alloc() {
        return alloc(new Object());
    }

    public static void release(long handle) {
        Object state = instances.remove(handle);
        if (state instanceof Stream) {
            ((Stream) state).close();
        }
    }

    /** Effects: keeps the latest settings of an instance. */
    public static void set(long handle, Object... settings) {
        instances.replace(handle, settings);
    }

    /** Effects: the samples stay as they are. */
    public static int process(long handle, short[] data, int samples) {
        return samples;
    }

    public static int flvDecode(byte[] raw, int rawLength, short[] out) {
        int pos = 0;
        int written = 0;
        if (rawLength >= 13 && raw[0] == 'F' && raw[1] == 'L' && raw[2] == 'V') {
            pos = 13;
        }
        while (pos + 11 <= rawLength) {
            int size = (raw[pos + 1] & 0xff) << 16 | (raw[pos + 2] & 0xff) << 8 | raw[pos + 3] & 0xff;
            int body = pos + 11;
            if (body + size > rawLength) {
                break;
            }
            if ((raw[pos] & 0x1f) == 8 && size > 0) {
                written = copyPcm(raw, body, size, out, written);
            }
            pos = body + size + 4;
        }
        return written;
    }

    /** Copies an audio tag body's samples to out from byte offset written; returns the new offset. */
    private static int copyPcm(byte[] raw, int body, int size, short[] out, int written) {
        boolean aac = (raw[body] & 0xf0) == 0xa0;
        if (aac && (size < 2 || raw[body + 1] != 1)) {
            return written;
        }
        for (int i = body + (aac ? 2 : 1); i + 1 < body + size && written / 2 < out.length; i += 2) {
            out[written / 2] = (short) (raw[i] & 0xff | raw[i + 1] << 8);
            written += 2;
        }
        return written;
    }

    private static URL httpUrl(String url) throws IOException {
        URI uri = URI.create(url);
        return new URL("http", uri.getHost(), uri.getPort(), uri.getRawPath());
    }

    private static class Stream {
        HttpURLConnection connection;
        DataInputStream in;
        OutputStream out;
        BiConsumer<byte[], Integer> sync;
        long startTime = System.currentTimeMillis();

        void close() {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                    connection.getResponseCode();
                }
            } catch (IOException ignored) {
                // the stream is given up anyway
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // RTMP receive

    /**
     * callback is the owner's rtmpDumpCallBack: 1001 with a NUL-terminated message when the
     * connection fails, 1002 when nothing is published under the url. sync is the owner's
     * synchronInfoCallBack, which gets the data of "EXIN" video tags.
     */
    public static int rtmpReceiveInit(BiConsumer<Integer, byte[]> callback, BiConsumer<byte[], Integer> sync, long handle,
            String url, int timeoutSeconds) {
        Stream stream = new Stream();
        stream.sync = sync;
        try {
            stream.connection = (HttpURLConnection) httpUrl(url).openConnection();
            stream.connection.setConnectTimeout(timeoutSeconds * 1000);
            stream.connection.setReadTimeout(5000);
            int code = stream.connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                // connected, but nothing is published under this name
                callback.accept(1002, null);
                instances.put(handle, stream);
                return 0;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            stream.in = new DataInputStream(stream.connection.getInputStream());
            stream.in.readFully(new byte[13]);
            instances.put(handle, stream);
            return 0;
        } catch (Exception e) {
            stream.close();
            callback.accept(1001, ("rtmp connect failed: " + e + " \0").getBytes());
            return -1;
        }
    }

    /**
     * Reads the next tag: the PCM of an audio tag, an empty array for any other tag, null at the
     * end of the stream or on a read error. A video tag whose body is 0x17 0x01 "EXIN", a length
     * byte and that many bytes hands those bytes to the sync callback.
     */
    public static byte[] rtmpReceiveRead(long handle) {
        Object state = instances.get(handle);
        if (!(state instanceof Stream) || ((Stream) state).in == null) {
            return null;
        }
        try {
            DataInputStream in = ((Stream) state).in;
            byte[] tag = new byte[11];
            in.readFully(tag);
            int size = (tag[1] & 0xff) << 16 | (tag[2] & 0xff) << 8 | tag[3] & 0xff;
            byte[] body = new byte[size];
            in.readFully(body);
            in.readFully(new byte[4]);
            if ((tag[0] & 0x1f) == 9 && size > 7 && new String(body, 2, 4).equals("EXIN")) {
                int length = Math.min(body[6] & 0xff, size - 7);
                byte[] data = new byte[length];
                System.arraycopy(body, 7, data, 0, length);
                ((Stream) state).sync.accept(data, length);
            }
            if ((tag[0] & 0x1f) != 8 || size == 0) {
                return new byte[0];
            }
            short[] pcm = new short[size / 2];
            int bytes = copyPcm(body, 0, size, pcm, 0);
            byte[] data = new byte[bytes];
            for (int i = 0; i < bytes / 2; i++) {
                data[i * 2] = (byte) pcm[i];
                data[i * 2 + 1] = (byte) (pcm[i] >> 8);
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    // RTMP send

    public static boolean rtmpSendInit(long handle, String url) {
        Stream stream = new Stream();
        try {
            stream.connection = (HttpURLConnection) httpUrl(url).openConnection();
            stream.connection.setDoOutput(true);
            stream.connection.setChunkedStreamingMode(0);
            stream.connection.setConnectTimeout(5000);
            stream.connection.setRequestProperty("Content-Type", "video/x-flv");
            stream.out = stream.connection.getOutputStream();
            // FLV header, audio only, and the first previous-tag size
            stream.out.write(new byte[] {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0});
            instances.put(handle, stream);
            return true;
        } catch (Exception e) {
            stream.close();
            return false;
        }
    }

    /** Sends samples 16-bit samples of pcm as one AAC-flagged audio tag; returns -1 on failure. */
    public static int rtmpSendPro(long handle, byte[] pcm, int samples) {
        Object state = instances.get(handle);
        if (!(state instanceof Stream) || ((Stream) state).out == null) {
            return -1;
        }
        Stream stream = (Stream) state;
        int size = 2 + Math.min(samples * 2, pcm.length);
        int time = (int) (System.currentTimeMillis() - stream.startTime);
        byte[] tag = new byte[11 + size + 4];
        tag[0] = 8;
        tag[1] = (byte) (size >> 16);
        tag[2] = (byte) (size >> 8);
        tag[3] = (byte) size;
        tag[4] = (byte) (time >> 16);
        tag[5] = (byte) (time >> 8);
        tag[6] = (byte) time;
        tag[7] = (byte) (time >> 24);
        tag[11] = (byte) 0xaf;
        tag[12] = 1;
        System.arraycopy(pcm, 0, tag, 13, size - 2);
        int total = 11 + size;
        tag[tag.length - 4] = (byte) (total >> 24);
        tag[tag.length - 3] = (byte) (total >> 16);
        tag[tag.length - 2] = (byte) (total >> 8);
        tag[tag.length - 1] = (byte) total;
        try {
            stream.out.write(tag);
            stream.out.flush();
            return size - 2;
        } catch (IOException e) {
            return -1;
        }
    }
}
