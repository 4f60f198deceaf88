package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * init() returns the handle used by process, setScense and release on that instance.
 */
public class JNIReverbEngine {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
    public native long init(int sps, float[] params);
    public native boolean process(long instanceid, short[] pData, int nSamples);
    public native void release(long instanceid);
    public native void setScense(long instanceid, int scense, float[] params);
}
