package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * 变速不变调，变调不变速
 */
public class JNIRubberband {
	static {
		LibraryLoader.loadLibrary("apm-rtmpdump");
	}

	/**
	 * Returns the handle for proc, flush, setPitch and setRatio; pitch and ratio can change on a
	 * live instance.
	 */
	public native long init(int sampleRate, int channel, float fPitch, float fRatio);

	public native void release(long instanceid);

	public native void setPitch(long instanceid,float fPitch);

	public native void setRatio(long instanceid,float fRatio);

	public native int proc(long instanceid,short[] pData, int nSamples);

	public native int flush(long instanceid,short[] pData);
}
