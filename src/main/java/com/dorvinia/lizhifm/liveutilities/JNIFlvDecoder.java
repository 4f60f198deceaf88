package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * init() returns the handle that decoder() and release() take as flvHandle.
 */
public class JNIFlvDecoder {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }

    public native long init();

    public native int decoder(long flvHandle, byte[] raw, int rawLen, short[] pData);

    public native void release(long flvHandle);
}
