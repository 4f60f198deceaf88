// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}
