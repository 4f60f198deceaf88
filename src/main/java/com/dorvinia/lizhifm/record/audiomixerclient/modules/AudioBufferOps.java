/*
 * Static helpers on short sample arrays; products and sums are computed in float and clamped back
 * into short.
 */
package com.dorvinia.lizhifm.record.audiomixerclient.modules;

import java.util.Arrays;

/**
 * Operations on buffers of 16-bit samples; results are clipped to the 16-bit range.
 */
public class AudioBufferOps {

    public static void clear(short[] data) {
        Arrays.fill(data, (short) 0);
    }

    public static void applyGain(short[] data, float gain, int length) {
        for (int i = 0; i < length; i++) {
            // Example: 20000 * 1.5 = 30000 stays, 30000 * 1.5 = 45000 becomes 32767.
            data[i] = clip(data[i] * gain);
        }
    }

    /**
     * Adds src, scaled by gain, to dst.
     */
    public static void mix(short[] dst, short[] src, float gain, int length) {
        // Only the first length entries are read and written; both arrays must hold that many.
        for (int i = 0; i < length; i++) {
            dst[i] = clip(dst[i] + src[i] * gain);
        }
    }

    private static short clip(float value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }
}
