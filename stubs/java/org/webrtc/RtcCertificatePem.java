// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

public class RtcCertificatePem {
    public final String privateKey;
    public final String certificate;

    public RtcCertificatePem(String privateKey, String certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public static RtcCertificatePem generateCertificate(PeerConnection.KeyType keyType, long expires) {
        // Empty strings; WebRTC generates a real key pair.
        return new RtcCertificatePem("", "");
    }
}
