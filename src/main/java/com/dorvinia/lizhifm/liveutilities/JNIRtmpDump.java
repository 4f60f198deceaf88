/*
 * Owns one native receive handle, allocated in the constructor and freed by rtmpRelease, and turns
 * native callbacks into player-listener events. rtmpInit stores the URL and hands the native side
 * both callbacks; after that, rtmpRead returns each received packet.
 */
package com.dorvinia.lizhifm.liveutilities;

import android.util.Log;

import com.dorvinia.lizhifm.liveplayer.LivePlayerController;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

public class JNIRtmpDump {
    static {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }
    private boolean isAlive = false;
    /**
     * 0 means allocation failed; the constructor only logs that case, and later calls still use
     * the handle.
     */
    private long handle = 0;

    private String mRtmpUri;
    private LivePlayerController.ILivePlayerListener mLivePlayerListener;

    public JNIRtmpDump() {
        handle = rtmpReceiveAlloc();
        if (handle == 0) {
            AppLogger.error("JNIRtmpDump error!");
        }
    }

    public boolean isAlive() {
        return isAlive;
    }

    /**
     * Only ids 1001 and 1002 reach the listener; every other id is only logged.
     */
    public void rtmpDumpCallBack(int errorID, byte[] strLog) {
        Log.e("rtmpDumpCallBack", "rtmpDumpCallBack CallBack errorID = " + errorID);
        switch (errorID) {
            case 1001: {//rtmp描述报错
                if(strLog != null) {
                    String str = new String(strLog);
                    // The bytes are decoded with the platform default charset and cut at the first
                    // NUL, and the stored URL is appended before onError.
                    String errorStr = str.subSequence(0, str.indexOf("\0")).toString();
                    if (mLivePlayerListener != null) {
                        mLivePlayerListener.onError(errorStr + mRtmpUri);
                        AppLogger.error("RtmpPlayThread rtmpInit failed! mRtmpUri = " + mRtmpUri);
                        AppLogger.error("RtmpPlayThread rtmpInit failed! strLog = " + errorStr);
                    }

                }
            }

            break;
            case 1002: {//空流
                // Passes the URL stored by rtmpInit, so a callback before any init reports null.
                if (mLivePlayerListener != null) {
                    mLivePlayerListener.onNullStream(mRtmpUri);
                    AppLogger.error("RtmpPlayThread rtmpInit suc, but Null Stream. mRtmpUri = "+mRtmpUri);
                }
            }
            break;
        }

    }

    public int rtmpInit(String strURL, int pushTimeOut) {
        mRtmpUri = strURL;
        return rtmpReceiveInit(handle, strURL, pushTimeOut);
    }

    public byte[] rtmpRead() {
        return rtmpReceiveRead(handle);
    }

    /**
     * Clears the listener before freeing the handle, so later callbacks find no listener to
     * notify.
     */
    public void rtmpRelease() {
        mLivePlayerListener = null;
        rtmpReceiveRelease(handle);
    }

    public void setAlive(boolean alive) {
        isAlive = alive;
    }
    public void setRTMPPlayerListener(LivePlayerController.ILivePlayerListener rtmpListener) {
        mLivePlayerListener = rtmpListener;
    }

    public  void synchronInfoCallBack( byte[] content, int len) {
        if (mLivePlayerListener!=null)
            mLivePlayerListener.onReceiveSynchronData( content ,  len);
    }
    private long rtmpReceiveAlloc() { return ApmRtmpdump.alloc(); }

    /**
     * Passes method references bound to this object, so callbacks reach this instance's listener
     * for as long as one is set.
     */
    private int rtmpReceiveInit(long instanceid, String strURL, int pushTimeOut) { return ApmRtmpdump.rtmpReceiveInit(this::rtmpDumpCallBack, this::synchronInfoCallBack, instanceid, strURL, pushTimeOut); }

    private byte[] rtmpReceiveRead(long instanceid) { return ApmRtmpdump.rtmpReceiveRead(instanceid); }

    private void rtmpReceiveRelease(long instanceid) { ApmRtmpdump.release(instanceid); }
}
