/*
 * Sends queued PCM to the RTMP pusher on its own thread. Audio from pushAudioData goes into a ring
 * buffer. run() takes 2048-sample frames out of it and sends them only while the pushing flag set
 * by handleRtmpInitSuccess is true, polling every 2 ms otherwise. The loop ends when stopPush
 * clears running or the thread is interrupted during its sleep, and the pusher is released on the
 * way out.
 */
package com.dorvinia.lizhifm.livebroadcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinia.lizhifm.record.audiomix.AudioRingBuffer;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

/**
 *直播推流Module
 */

public class LiveBroadcastStreamPushModule extends Thread {
    /**
     * Queued audio is sent in blocks of this many samples.
     */
    private static final int FRAME_SIZE = 2048;
    private LiveBroadcastRtmpPusher rtmpPusher;
    // five seconds of 44.1 kHz stereo
    private AudioRingBuffer audioBuffer = new AudioRingBuffer(44100 * 2 * 5);
    private String rtmpUrl;
    private boolean pushing = false;
    private boolean running = true;

    public LiveBroadcastStreamPushModule(LiveBroadcastRtmpPusher rtmpPusher) {
        this.rtmpPusher = rtmpPusher;
    }

    public void startRtmpInit(String rtmpUrl){
        AppLogger.info("LiveBroadcastStreamPushModule startRtmpInit rtmpUrl = %s", rtmpUrl);
        this.rtmpUrl = rtmpUrl;
    }

    public void onRtmpInitFinished(){
        AppLogger.info("LiveBroadcastStreamPushModule onRtmpInitFinished pushing = %b", pushing);
    }

    /**
     * Sending starts after a successful init and stops after a failed one.
     */
    public void handleRtmpInitSuccess(boolean isSuc){
        pushing = isSuc;
    }

    /**
     * Queues 16-bit PCM for sending; what does not fit in the five-second queue is dropped.
     */
    public void pushAudioData(short[] data, int length) {
        audioBuffer.write(data, length);
    }

    public void stopPush() {
        running = false;
    }

    @Override
    public void run() {
        short[] frame = new short[FRAME_SIZE];
        try {
            while (running) {
                // With interleaved stereo at 44.1 kHz, one 2048-sample frame is 1024 sample pairs,
                // about 23 ms of sound. A partial frame waits in the buffer rather than being sent
                // short.
                if (pushing && audioBuffer.available() >= FRAME_SIZE) {
                    audioBuffer.read(frame, FRAME_SIZE);
                    // a failed send stops sending until the next successful init
                    if (!rtmpPusher.send(frame, FRAME_SIZE)) {
                        pushing = false;
                    }
                } else {
                    // The short sleep avoids a busy spin while waiting for data or a successful
                    // init, and an interrupt here ends the loop through the catch.
                    Thread.sleep(2);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so the pusher is released whether the loop ends by its flag,
            // by an interrupt, or by an exception from send.
            AppLogger.info("LiveBroadcastStreamPushModule run finally rtmpUrl = %s", rtmpUrl);
            rtmpPusher.release();
        }
    }



    /**
     * Sample and byte totals handed to the file-save callbacks. The Parcel constructor reads the
     * two longs in the same order writeToParcel writes them.
     */
    public static class AudioInfo implements Parcelable {
        public long sampleCount;
        public long byteCount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(sampleCount);
            dest.writeLong(byteCount);
        }

        public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };

        public AudioInfo() {
        }

        protected AudioInfo(Parcel in) {
            sampleCount = in.readLong();
            byteCount = in.readLong();
        }
    }
}
