/*
 * Exposes native recording, playback and monitor calls keyed by the id from openRecord, and relays
 * recorded samples from recordDataCallback to a listener.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIOpenslesRecord extends Thread {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }


    /**
     * Static, so every instance shares one listener and the latest setter wins.
     */
    private static OpenslesRecordListener mListner;
    public void recordDataCallback(short[] data, int dataLen) {
        // Read once into a local, so a concurrent change between the null check and the call
        // cannot swap or clear it.
        OpenslesRecordListener listener = mListner;
        if (listener != null) {
            listener.onRecordData(data, dataLen);
        }
    }

    public void setOpenslesRecordListener(OpenslesRecordListener listener) {
        AppLogger.debug("JNIOpenslesRecord setOpenslesRecordListener listener = " + listener);
        mListner = listener;

    }

    public native long openRecord(int nSample, int nChannel);
    public native void playdata(long instanceid, short[] data, int dataLen);
    public native void setMonitor(long instanceid, boolean on);
    public native void releaseRecord(long instanceid);

    public interface OpenslesRecordListener {
        void onRecordData(short[] data, int dataLen);
    }
}
