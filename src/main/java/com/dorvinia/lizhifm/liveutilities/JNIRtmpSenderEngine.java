package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * rtmpSendAlloc() returns the handle that every other call takes until rtmpSendRelease().
 */
public class JNIRtmpSenderEngine {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
    public native long rtmpSendAlloc();

    public native boolean rtmpSendInit(long instanceid, String url);

    public native int rtmpSendPro(long instanceid, byte[] pData, int nSamples);

    public native void rtmpSendRelease(long instanceid);

    public native void sendSynchronInfo(long instanceid, byte[] pData, int nSamples);

}
