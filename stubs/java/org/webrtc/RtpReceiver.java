// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public class RtpReceiver {
    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);

        void OnRtpReceiveExtraInfo(byte[] data);
    }

    private Observer observer;

    public void SetObserver(Observer observer) {
        // Stored only; nothing here ever calls it.
        this.observer = observer;
    }
}
