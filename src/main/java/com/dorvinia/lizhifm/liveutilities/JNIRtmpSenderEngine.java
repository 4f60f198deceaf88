/*
 * Publishing side of RTMP. rtmpSendAlloc yields an id, rtmpSendInit binds it to a URL, rtmpSendPro
 * pushes each data block, and rtmpSendRelease frees the id; sendSynchronInfo is a native call on
 * the same id.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIRtmpSenderEngine {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
    public long rtmpSendAlloc() { return ApmRtmpdump.alloc(); }

    public boolean rtmpSendInit(long instanceid, String url) { return ApmRtmpdump.rtmpSendInit(instanceid, url); }

    public int rtmpSendPro(long instanceid, byte[] pData, int nSamples) { return ApmRtmpdump.rtmpSendPro(instanceid, pData, nSamples); }

    public void rtmpSendRelease(long instanceid) { ApmRtmpdump.release(instanceid); }

    public native void sendSynchronInfo(long instanceid, byte[] pData, int nSamples);

}
