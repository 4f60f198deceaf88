/*
 * Equalizer handle backed by ApmRtmpdump. init ignores its band, rate, channel and gain arguments
 * and only allocates an instance, which setStyle, process and the native release then use.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIEqualizer {
    public long init(int bandnums, int sps, int nChannels, float[] pgain) { return ApmRtmpdump.alloc(); }

    public void setStyle(long instanceid,int type, float[] pgain) { ApmRtmpdump.set(instanceid, type, pgain); }

    public int process(long instanceid, short[] pData, int nSamples) { return ApmRtmpdump.process(instanceid, pData, nSamples); }

    public native void release(long instanceid);

    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
}
