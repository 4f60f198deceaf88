/*
 * Declares the callback interfaces through which the live engine reports voice-connect channel
 * events, RTMP stream push status, recording file writes and local audio playback. It also carries
 * a single audio flag across a Parcel. The native libraries are loaded in a static initializer, so
 * loading runs once when the class is first used, before any instance is built or unparceled.
 */
package com.dorvinia.lizhifm.livebroadcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinia.lizhifm.audio.AudioSpeakerInfo;
import com.dorvinia.lizhifm.liveutilities.AudioEngineFactory;

/**
 * 直播的engine Api封装
 */

public class LiveBroadcastEngine implements Parcelable {
    private boolean audioEnabled = false;

    static {
        // Runs once, when the class is initialized, so native code is available to every engine
        // instance.
        AudioEngineFactory.loadLibraries();
    }


    /**
     * Channel-side callbacks. Users are identified by long uids, and onNetworkQuality gives
     * separate send and receive quality values for one uid.
     */
    public interface LiveVoiceConnectListener {
        public abstract void onError(int i);

        public abstract void onVoiceConnectStatus(int paramInt);

        public abstract void onConnectionInterrupt();

        public abstract void onRenderVolumeWave(int paramInt);

        public abstract void onUsbRecording();

        public abstract void onRecordPermissionProhibited();

        public abstract void onJoinChannelSuccess(long uid); // 用户加入房间的回调

        public abstract void onOtherJoinChannelSuccess(long uid); // 其他用户加入房间的回调

        public abstract void onUserMuteAudio(long uid, boolean mute); // 其他用户是否开启音频

        public abstract void onAudioEffectFinished(); // 音效播放结束的回调

        public abstract void onOtherUserOffline(long uid);

        public abstract void onNetworkQuality(long uid, int txQuality, int rxQuality);

        public abstract void onEngineChannelError(int paramInt);//引擎错误回调

        public abstract void onConnectDataStarted();

        public abstract void onLeaveChannelSuccess(); // 退出房间成功

        public abstract void onTokenWillExpire(); // token即将过期的回调

        // audio volume indication
        public abstract void onAudioVolumeIndication(AudioSpeakerInfo[] infos, int totalVolume);

        // add remote stream
        public abstract void onRPSAddSuccess();

        public abstract void onRPSError(int paramInt);

        public abstract void onRPSRemoveSuccess();

        public abstract void onRPSAddFailure();

        // 接收详细音频描述信息
        public abstract void onRecvSideInfoDelay(int timeMs);
    }


    /**
     * Stream push callbacks. LiveBroadcastController forwards RTMP init results through
     * onInitSuccess, and network drops through onNetworkInterrupt together with the RTMP URL.
     */
    public interface LiveBroadcastStreamPushListener {
        public abstract void onInitSuccess(boolean isSucc, int paramInt);

        public abstract void onRtmpInitStart(String rtmpUrl);

        public abstract void onNetworkInterrupt(String rtmpUrl);

        public abstract void onStreamPushRunStatus(int streamPushRunStatus);

        public abstract void reportData(long paramLong1, long paramLong2, int paramInt, long paramLong3);

        public abstract void onAudioDataNULL(int queueRemainingCapacity);

        public abstract void onStreamPushZero(int streamPushRemaining);

        public abstract void onNetworkJitter(int paramInt);
    }

    /**
     * Recording file callbacks keyed by file path. The AudioInfo passed carries sample and byte
     * counts, while onWriteError receives only the last write length.
     */
    public interface LiveBroadcastFileSaveListener {
        public abstract void onWriteLenMAX(String path, LiveBroadcastStreamPushModule.AudioInfo info);

        public abstract void onWriteLenMAXComing(String path, LiveBroadcastStreamPushModule.AudioInfo info);

        public abstract void onWriteError(String path, long lastWriteLen);

        public abstract void onWriteFinished(String path, LiveBroadcastStreamPushModule.AudioInfo info);
    }

    /**
     * Local playback callbacks for volume level, music position, and the end of music or effect
     * playback.
     */
    public interface LiveBroadcastAudioListener	{
        public abstract void onAudioVolumeChanged(float volume);

        public abstract void onUpdataMusicPosition(long position);

        public abstract void onMusicPlayFinished();

        public abstract void onEffectPlayFinished();
    }


    protected LiveBroadcastEngine(Parcel in) {
        int engineType = AudioEngineFactory.engineType;
        // Mirrors writeToParcel: one byte, where nonzero means true.
        audioEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveBroadcastEngine> CREATOR = new Creator<LiveBroadcastEngine>() {
        @Override
        public LiveBroadcastEngine createFromParcel(Parcel in) {
            return new LiveBroadcastEngine(in);
        }

        @Override
        public LiveBroadcastEngine[] newArray(int size) {
            return new LiveBroadcastEngine[size];
        }
    };
}
