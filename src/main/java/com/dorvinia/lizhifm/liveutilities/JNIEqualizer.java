package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * init() returns the instance handle that setStyle, process and release take.
 */
public class JNIEqualizer {
    public native long init(int bandnums, int sps, int nChannels, float[] pgain);

    public native void setStyle(long instanceid,int type, float[] pgain);

    public native int process(long instanceid, short[] pData, int nSamples);

    public native void release(long instanceid);

    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
}
