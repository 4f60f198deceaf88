package com.dorvinia.lizhifm.liveinteractive.internal;

import com.dorvinia.lizhifm.audio.IRtcEngineListener;
import com.dorvinia.lizhifm.liveinteractive.LiveInteractiveConstant;
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState;

import java.util.List;

/**
 * 互动的回调监听。
 */
public interface IInteractiveRtcListener {
    
    /**
     * 加入频道成功的回调。
     *
     * @param uid 用户 id。
     */
    void onJoinChannelSuccess(long uid);
    
    /**
     * 离开频道成功的回调。
     */
    void onLeaveChannelSuccess();
    
    /**
     * 有远端用户加入频道的回调。
     *
     * @param uid 远端用户 id。
     */
    void onUserJoined(long uid);
    
    /**
     * 有远端用户离开频道的回调。
     *
     * @param uid 远端用户 id。
     */
    void onUserOffline(long uid);
    
    /**
     * 播放器状态变更的回调。
     *
     * @param status 播放器状态。
     */
    void onPlayerStateChanged(LiveInteractiveConstant.PlayerStatus status);
    
    /**
     * 发生错误的回调。
     *
     * @param error 错误码。
     */
    void onError(int error);
    
    /**
     * 正在说话用户的回调。
     */
    void onSpeakingStates(List<SpeakerState> speakerStates);
    
    /**
     * 收到同步数据的回调。
     *
     * @param data 同步数据的信息。
     */
    void onReceiveSyncInfo(byte[] data);
    
    /**
     * 本地音频的状态回调。
     */
    void onLocalAudioStats(IRtcEngineListener.LocalAudioStats stats);
    
    /**
     * 远端音频的状态回调。
     */
    void onRemoteAudioStats(IRtcEngineListener.RemoteAudioStats stats);
    
    /**
     * 首帧媒体音频的回调。
     */
    void onFirstLocalAudioFrame();
    
    /**
     * 首帧播放音频的回调。
     */
    void onFirstRemoteAudioFrame();
    
    /**
     * 音乐播放完成的回调。
     */
    void onMusicPlayFinished();
    
    /**
     * 音效播放完成的回调。
     */
    void onAudioEffectPlayFinished();
}
