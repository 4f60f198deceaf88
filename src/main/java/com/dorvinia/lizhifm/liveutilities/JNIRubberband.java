/*
 * Wraps an ApmRtmpdump instance. init ignores its rate, channel, pitch and ratio arguments and
 * only allocates. setPitch and setRatio each forward one float through set, proc forwards a sample
 * block to process, and flush is a native call taking an output array.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * 变速不变调，变调不变速
 */
public class JNIRubberband {
	static {
		LibraryLoader.loadLibrary("apm-rtmpdump");
	}

	public long init(int sampleRate, int channel, float fPitch, float fRatio) { return ApmRtmpdump.alloc(); }

	public void release(long instanceid) { ApmRtmpdump.release(instanceid); }

	public void setPitch(long instanceid,float fPitch) { ApmRtmpdump.set(instanceid, fPitch); }

	public void setRatio(long instanceid,float fRatio) { ApmRtmpdump.set(instanceid, fRatio); }

	public int proc(long instanceid,short[] pData, int nSamples) { return ApmRtmpdump.process(instanceid, pData, nSamples); }

	public native int flush(long instanceid,short[] pData);
}
