/*
 * Mutable per-connection record that the channel and its observers share. It holds channelId and
 * uid, the offerer flag, the WebRTC objects in use, and counters and timestamps for stats, all
 * package-private and unsynchronized.
 */
package com.dorvinia.lizhifm.dore.internal;

import org.webrtc.AudioTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;

public class PeerState {
    long channelId;
    long uid;
    boolean offerer;
    boolean audioEnabled = true;
    PeerConnection peerConnection;
    RtcPcChannel.SdpObserverImpl observer;
    long startTime;
    long bytesSent = 0;
    long bytesReceived = 0;
    long packetsSent = 0;
    long packetsReceived = 0;
    boolean closed = false;
    long lastSyncTime = 0;
    long lastPacketTime = 0;
    long lastStatsTime = 0;
    long renderTime = 0;
    long totalDelay = 0;
    AudioTrack audioTrack;
    RtpSender rtpSender;
}
