/*
 * Allocates and releases an ApmRtmpdump instance; decoder turns raw FLV bytes into samples through
 * flvDecode without passing the handle.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIFlvDecoder {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }

    public long init() { return ApmRtmpdump.alloc(); }

    public int decoder(long flvHandle, byte[] raw, int rawLen, short[] pData) { return ApmRtmpdump.flvDecode(raw, rawLen, pData); }

    public void release(long flvHandle) { ApmRtmpdump.release(flvHandle); }
}
