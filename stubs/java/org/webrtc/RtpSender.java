// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public class RtpSender {
    /** Side data rides in the RTP packets of the fork; with no media engine it goes nowhere. */
    public void addExtraInfoToRtp(byte[] data) {
    }

    /** 127 is silence. */
    public int getAudioLevel() {
        return 127;
    }
}
