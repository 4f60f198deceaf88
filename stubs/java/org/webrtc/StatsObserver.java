// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
