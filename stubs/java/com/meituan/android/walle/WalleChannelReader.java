// Stand-in for Meituan Walle (com.meituan.android.walle:library): reads the channel that Walle writes into the APK Signing Block of the installed APK; with no channel in the APK (as under Robolectric) the channel given at packaging time, the system property walle.channel.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    /** The id of Walle's pair in the APK Signing Block. */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long SIGNING_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long SIGNING_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    private WalleChannelReader() {
    }

    /** The channel written into the APK; when the APK holds none, the packaging setting walle.channel; else null. */
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        String json = null;
        if (apk != null && new File(apk).isFile()) {
            try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
                json = readChannelBlock(file);
            } catch (IOException e) {
                json = null;
            }
        }
        if (json == null) {
            return System.getProperty("walle.channel");
        }
        try {
            return new JSONObject(json).optString("channel", null);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String readChannelBlock(RandomAccessFile file) throws IOException {
        // End of Central Directory: 22 bytes, with a comment of at most 65535 bytes after it
        long length = file.length();
        long eocd = -1;
        for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xffff); pos--) {
            file.seek(pos);
            if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                eocd = pos;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        file.seek(eocd + 16);
        long centralDirectory = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
        if (centralDirectory < 32) {
            return null;
        }
        // the signing block ends with its size (8 bytes) and the 16-byte magic, just before the central directory
        ByteBuffer footer = read(file, centralDirectory - 24, 24);
        long blockSize = footer.getLong();
        if (footer.getLong() != SIGNING_BLOCK_MAGIC_LO || footer.getLong() != SIGNING_BLOCK_MAGIC_HI) {
            return null;
        }
        long start = centralDirectory - blockSize - 8;
        if (start < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer pairs = read(file, start + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            int id = pairs.getInt();
            int valueLength = (int) pairLength - 4;
            if (valueLength < 0 || valueLength > pairs.remaining()) {
                return null;
            }
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLength];
                pairs.get(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pairs.position(pairs.position() + valueLength);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
