// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public class LzAudioProcessingFactory {
    public interface AudioFrameObserver {
    }

    private AudioFrameObserver observer;

    public void registerAudioFrameObserver(AudioFrameObserver observer) {
        this.observer = observer;
    }

    public void unregisterAudioFrameObserver() {
        observer = null;
    }

    public void enableOutResample(boolean enable) {
    }

    /** 0: there is no native audio processing module. */
    public long getNativeAudioProcessing() {
        return 0;
    }

    public void applyOptions(boolean aec, boolean ns, boolean drc, float gainDb, float playoutGain) {
    }

    public void release() {
        observer = null;
    }
}
