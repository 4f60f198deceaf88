/*
 * Callbacks a peer-connection channel raises toward its owner: SDP and ICE signalling, connection
 * state, stats, errors and audio events. Most of them carry the channelId, so one listener can
 * serve several connections. PcObserverAdapter calls onFirstPacketReceived only for audio and
 * passes raw extra RTP data to onSyncInfoReceived.
 */
package com.dorvinia.lizhifm.dore.internal;

import com.dorvinia.lizhifm.dore.ILizhiRtcEventHandler;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface PcEventInterface {
    void onLocalDescription(SessionDescription description, long channelId);

    void onIceCandidate(IceCandidate icecandidate, long channelId);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onIceConnected(long channelId);

    void onIceDisconnected(long channelId);

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(StatsReport[] reports);

    void onPcError(int errorCode, String description);

    void onPeerConnectionError(String description);

    void onLocalAudioStats(ILizhiRtcEventHandler.LocalAudioStats stats);

    void onRemoteRender(PeerState peerState);


    void onRemoteAudioStats(ILizhiRtcEventHandler.RemoteAudioStats stats);

    void onRemoteDescription(SessionDescription description, long channelId);

    void onFirstPacketReceived(long channelId);

    void onSyncInfoReceived(byte[] data);

}
