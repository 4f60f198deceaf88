/*
 * Links an RTP receiver back to its channel. The first audio packet is logged and reported with
 * the peer's channelId, while other media types are ignored. Extra-info bytes pass to
 * onSyncInfoReceived as received, and both paths first check the channel's event handler for null.
 */
package com.dorvinia.lizhifm.dore.internal;

import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;

class PcObserverAdapter  implements RtpReceiver.Observer {
    final RtcPcChannel.SdpObserverImpl owner;

    PcObserverAdapter(RtcPcChannel.SdpObserverImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onFirstPacketReceived(MediaStreamTrack.MediaType type) {
        if (type == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)
        {
            Logging.i("RtcPcChannel", "onFirstPacketReceived");
            if (owner.channel.eventHandler != null) {
                owner.channel.eventHandler.onFirstPacketReceived(owner.peerState.channelId);
            }
        }
    }

    @Override
    public void OnRtpReceiveExtraInfo(byte[] data) {
        if (owner.channel.eventHandler != null) {
            owner.channel.eventHandler.onSyncInfoReceived(data);
        }
    }

}
