/*
 * Reverb handle on ApmRtmpdump. init ignores its rate and parameters, setScense forwards a scene
 * with its parameters, and process counts any non-negative native result as success.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIReverbEngine {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
    public long init(int sps, float[] params) { return ApmRtmpdump.alloc(); }
    public boolean process(long instanceid, short[] pData, int nSamples) { return ApmRtmpdump.process(instanceid, pData, nSamples) >= 0; }
    public void release(long instanceid) { ApmRtmpdump.release(instanceid); }
    public void setScense(long instanceid, int scense, float[] params) { ApmRtmpdump.set(instanceid, scense, params); }
}
