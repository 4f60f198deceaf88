/*
 * Abstract contract for a live stream player: implementations are configured through setConfig or
 * setDataSource, report status changes, errors, unresolvable stream addresses and in-stream sync
 * bytes through a listener, and are torn down with stop and release. No call order is enforced
 * here; each subclass decides it.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import com.dorvinia.lizhifm.liveplayer.LivePlayerController;

public abstract class LiveInteractiveBasePlayer {
    
    /**
     * Package-private, so only classes in this package can implement or receive these callbacks.
     */
    interface ILiveInteractivePlayerListener {
        /**
         * 播放器状态变化的回调
         */
        void onLivePlayerStateChanged(PlayerStatusInternal status);
        
        /**
         * 播放器错误的回调
         *
         * @param errormsg 错误的描述
         */
        void onLivePlayerError(int type, String errormsg);
        
        /**
         * 解析流地址为null的时候回调
         */
        void onNullStream(String strFailedUrl);
        
        /**
         * 获取推流端发来的消息回调
         */
        void onGetSynchronData(byte[] data, int len);
    }
    
    /**
     * Player states used only inside this layer, separate from
     * LiveInteractiveConstant.PlayerStatus, which is what IInteractiveRtcListener receives.
     */
    public enum PlayerStatusInternal {
        PLAYING,
        BUFFERING,
        PAUSE,
        IDLE,
        PREPARING,
        DISCONNECTED,
        BUFFER_UNDERRUN,
        BUFFER_NORMAL
    }
    
    public abstract void setDataSource(String url);
    
    public abstract void stop();
    
    public abstract void setProtocolListener(LivePlayerController.ILiveProtocolListener listener);
    
    public abstract void setConfig(MultiUrlModule info);
    
    public abstract void setListener(ILiveInteractivePlayerListener listener);
    
    public abstract void setStateListener(IRtmpPlayerInternalStateListener listener);
    
    public abstract void setMuted(boolean muted);
    
    public abstract void setCacheMs(int cacheMs);
    
    public abstract long getCurrentPosition();
    
    public abstract String getUrl();
    
    public abstract void setConnectTimeoutSec(int timeoutSecond);
    
    public abstract void release();
}
