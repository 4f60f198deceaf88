/*
 * Wraps the native RTMP sender: init allocates a native handle and connects it to the url, send
 * turns 16-bit samples into bytes and pushes them through that handle, and release frees it. Calls
 * must follow that order, since send and release use whatever handle the last init stored.
 */
package com.dorvinia.lizhifm.livebroadcast;

import com.dorvinia.lizhifm.liveutilities.JNIRtmpSenderEngine;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

/**
 * Pushes 16-bit PCM to an RTMP url and tells its listener how the connection goes.
 */
public class LiveBroadcastRtmpPusher {
    /**
     * Implemented by the controller; onInitRtmpSuccess reports failed initialisation as well as
     * success.
     */
    public interface RtmpPusherListener {
        void onInitRtmpStart(String rtmpUrl);
        void onInitRtmpSuccess(boolean isSuc, int paramInt);
        void onInitRtmpfinished();
        void onNetworkInterrupt(String rtmpUrl);
    }

    private JNIRtmpSenderEngine sender = new JNIRtmpSenderEngine();
    private long handle;
    private String rtmpUrl;
    private RtmpPusherListener listener;

    public LiveBroadcastRtmpPusher(RtmpPusherListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to rtmpUrl. The listener hears the start, the result with the time it took in ms,
     * and the end of the attempt.
     */
    public boolean init(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
        listener.onInitRtmpStart(rtmpUrl);
        long startTime = System.currentTimeMillis();
        handle = sender.rtmpSendAlloc();
        boolean success = sender.rtmpSendInit(handle, rtmpUrl);
        AppLogger.info("LiveBroadcastRtmpPusher init rtmpUrl = %s success = %b", rtmpUrl, success);
        // The elapsed time covers both allocation and connection, cast to int milliseconds.
        listener.onInitRtmpSuccess(success, (int) (System.currentTimeMillis() - startTime));
        listener.onInitRtmpfinished();
        return success;
    }

    /**
     * Sends length samples; a failed send is reported as a network interruption.
     */
    public boolean send(short[] data, int length) {
        // data must hold at least length samples, or the loop throws
        // ArrayIndexOutOfBoundsException.
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            // Little-endian, low byte first: the sample 0x1234 becomes 0x34, 0x12, and -2 becomes
            // 0xFE, 0xFF.
            bytes[i * 2] = (byte) data[i];
            bytes[i * 2 + 1] = (byte) (data[i] >> 8);
        }
        // The native call gets the sample count, not the byte count; a negative result means the
        // send failed.
        if (sender.rtmpSendPro(handle, bytes, length) < 0) {
            listener.onNetworkInterrupt(rtmpUrl);
            return false;
        }
        return true;
    }

    public void release() {
        sender.rtmpSendRelease(handle);
    }
}
