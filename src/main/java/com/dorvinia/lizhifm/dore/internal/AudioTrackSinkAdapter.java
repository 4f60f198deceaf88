/*
 * Receives audio level callbacks for one remote track and hands each level, with the peer's state,
 * to the owning channel's remote-stats update. Callbacks are dropped once the channel's peer
 * connection factory is null, and exceptions are printed.
 */
package com.dorvinia.lizhifm.dore.internal;

import org.webrtc.AudioTrack;

class AudioTrackSinkAdapter implements AudioTrack.AudioTrackSinkObserver {
    final RtcPcChannel.PeerObserverImpl owner;

    AudioTrackSinkAdapter(RtcPcChannel.PeerObserverImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onData(int level) {
        if (owner.channel.peerConnectionFactory == null) {
            return;
        }
        try {
            owner.channel.updateRemoteAudioStats(owner.peerState, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
