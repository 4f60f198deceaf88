// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public class DataChannel {
    private final String label;

    public DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
