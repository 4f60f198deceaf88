/*
 * Callback contract an application implements to receive engine events. The Runnable task classes
 * in this package call these methods on the handler they read from the engine, and the nested
 * classes are plain mutable holders passed through them.
 */
package com.dorvinia.lizhifm.dore;

public interface ILizhiRtcEventHandler {

    /**
     * onAudioVolumeIndication receives an array of these, one per reported speaker.
     */
    class AudioVolumeInfo {
        public long uid;
        public int volume;
    }

    class RemoteAudioStats {
        public long uid;
        public int quality;
        public int delay;
    }

    class LocalAudioStats {
        public int numChannels;
    }

    void  onError(int err, String msg);

    void onRPSError(int err);

    void onRPSAddSuccess();

    void onRPSRemoveSuccess();

    void onJoinChannelSuccess(long channel, long uid);

    void onLocalAudioStats(LocalAudioStats stats);

    void onRemoteAudioStats(RemoteAudioStats state);

    void onAudioVolumeIndication(AudioVolumeInfo[] speakers);

    void onWarning(int warn, String msg);

    void onReceiveSyncInfo(byte[] data);

    void onReceiveTransportDelay(long delay, long uid);

    void onFirstLocalAudioFrame();

    void onFirstRemoteAudioFrame();

    void onUserJoined(long uid, long channelId);

    /**
     * UserOfflineTask always passes 0 as the reason.
     */
    void onUserOffline(long uid, int reason);

    void onUserMuteAudio(long uid, boolean muted);

    void onLeaveChannelSuccess();

    void onRequestRtcServerSuccess(long requestId, String destroyUrl);

    void onConnectionLost();
}
