/*
 * Loads the whiffmic library and exposes a native init by sample rate, per-block process and an
 * argument-free release.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIWhiffmicDetection {
    static {
        LibraryLoader.loadLibrary("whiffmic");
    }
    public native long init(int sampleRate);

    public native void release();

    public native int process(short[] pData, int nSamples);
}
