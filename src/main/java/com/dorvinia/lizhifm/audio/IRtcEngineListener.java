/*
 * The callback contract that AudioEngine drives with a subset of the engine's events. The nested
 * LocalAudioStats and RemoteAudioStats are plain holders that AudioEngine fills fresh before each
 * stats call.
 */
package com.dorvinia.lizhifm.audio;

/**
 * Events of the voice engine.
 */
public interface IRtcEngineListener {
    class LocalAudioStats {
        public long uid;
        public int quality;
    }

    class RemoteAudioStats {
        public long uid;
        public int quality;
    }

    void singEffectFinished();

    void singMusicData(short[] buffer, int size);

    void singMixData(short[] buffer, int size);

    void localSpeakerData(short[] data, int size);

    void localSpeakerZegoProcessData(short[] data, int size);

    void remoteSpeakerData(short[] data, int size);

    void onAudioEffectFinished();

    /**
     * As AudioEngine computes it, totalVolume is the highest single volume in speakers.
     */
    void onAudioVolumeIndication(AudioSpeakerInfo[] speakers, int totalVolume);

    void onRenderVolumeWave(int volume);

    void onConnectionInterrupt();

    void onStreamidUpdate(String url);

    /**
     * AudioEngine passes 2002 here when the engine reports a lost connection; its warning path
     * turns the same number into onConnectionInterrupt.
     */
    void onEngineChannelError(int err);

    void onError(int err);

    void onRecordPermissionProhibited();

    void onUsbRecording();

    void onJoinChannelSuccess(long uid);

    void onRejoinChannelSuccess(long uid);

    void onLeaveChannelSuccess();

    void onOtherJoinChannelSuccess(long uid, String pkInfo);

    void onOtherUserOffline(long uid, String pkInfo);

    void onUserMuteAudio(long uid, String pkInfo, boolean muted);

    void onFirstLocalAudioFrame();

    void onFirstRemoteAudioFrame();

    /**
     * AudioEngine sets only quality, so uid stays 0.
     */
    void onLocalAudioStats(LocalAudioStats stats);

    void onRemoteAudioStats(RemoteAudioStats stats);

    void onNetworkQuality(long uid, String channel, int txQuality, int rxQuality);

    void onRecvSideInfo(byte[] info);

    void onRecvSideInfoDelay(int timeMs);

    void onRPSAddFailure();

    void onRPSAddSuccess();

    void onRPSError(int err);

    void onRPSRemoveSuccess();
}
