package com.dorvinia.lizhifm.liveplayer;

/**
 * Listener passed to RtmpPlayThread through RTMPPlayer.setPlayerListener.
 */
public interface LivePlayerController$ILivePlayerListener {
    public void onInitResult(boolean res);

    public void onPrepare();

    public void onPrepared();

    public void onStartPlay();

    public void onPause(int message);

    public void onError(String msg);

    public void onNullStream(String url);

    public void onReceiveSynchronData(byte[] data, int size);

    public void reportData(long cnnTime, long bufferDur, long sendDur, int dropCount, long bps, long fps);
}
