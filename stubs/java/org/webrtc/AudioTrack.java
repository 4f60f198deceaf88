// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public interface AudioTrackSinkObserver {
        void onData(int level);
    }

    private AudioTrackSinkObserver sink;
    private double volume = 1.0;


    public void setVolume(double volume) {
        // Only stored; WebRTC applies it as gain on the native track.
        this.volume = volume;
    }

    public void lzAddSink(AudioTrackSinkObserver sink) {
        this.sink = sink;
    }

    public void lzRemoveSink() {
        sink = null;
    }

    /** 127 is silence: no audio flows without a media engine. */
    public int getAudioLevel() {
        return 127;
    }

    public void setJbdelayLimit(int minMs, int maxMs) {
    }
}
