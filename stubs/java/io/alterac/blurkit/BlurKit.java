// Stand-in for BlurKit (io.alterac.blurkit, not served): a blur of a Bitmap done on its pixels (a box blur, three passes) instead of RenderScript.
package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurKit {
    private static BlurKit instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new BlurKit();
        }
    }

    public static BlurKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BlurKit not initialized. Call BlurKit.init(context) first.");
        }
        return instance;
    }

    /** Blurs the bitmap in place with the given radius (1 to 25) and returns it. */
    public Bitmap blur(Bitmap src, int radius) {
        // The radius is clamped to 1..25 here, whereas RenderScript's blur rejects values outside
        // that range. For example, radius 25 gives r = 25 / 3 + 1 = 9, so each pass averages 19
        // pixels.
        int r = Math.max(1, Math.min(25, radius)) / 3 + 1;
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        src.setPixels(pixels, 0, w, 0, 0, w, h);
        return src;
    }

    /** Averages each channel over 2r+1 pixels along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
