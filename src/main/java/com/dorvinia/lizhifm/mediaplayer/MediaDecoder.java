package com.dorvinia.lizhifm.mediaplayer;

import android.util.Log;

/**
 * Management MediaDecoder .
 */

public class MediaDecoder {

    private OnPlayerListener mOnPlayerListener;

    public native long initMediaPlayer(String fileUri,long offset,String key);

    public native boolean startMediaPlay(long mediaPlayer);

    public native void stopMediaPlay(long mediaPlayer);

    public native void pauseMediaPlay(long mediaPlayer);

    public native void releaseMediaPlay(long mediaPlayer);

    public native void setMediaSpeed(long mediaPlayer, float speed);

    public native void setMediaVolume(long mediaPlayer, float volume);

    public native long getMediaDuration(long mediaPlayer);

    public native long getMediaPosition(long mediaPlayer);

    public native void seekMediaPlayer(long mediaPlayer, long time);

    public native boolean isMediaPlaying(long mediaPlayer);


    /**
     * Notifies when a warning or exception occurs
     *
     * @param warnType warning type
     * @param exceptionCode media play exception code
     * @param strLog null-terminated log info
     */
    public void onPlayerError(int warnType, int exceptionCode, byte[] strLog) {

        String errMsg = null;
        if (strLog != null && strLog.length >= 0) {
            String tmpStrLog = new String(strLog);
            errMsg = tmpStrLog.subSequence(0, tmpStrLog.indexOf("\u0000")).toString();
            Log.e("MediaDecoder", "MY_initMediaPlayer onPlayerError strLog = " + errMsg);
        }
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onPlayerError(warnType,exceptionCode,errMsg);
        }
    }

    public void playFinishCallBack(boolean bPlayFinish) {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.playFinishCallBack(bPlayFinish);
        }
    }

    public void updatePlayTimeCallBack(long playPos, long playTime) {
        if (mOnPlayerListener != null) {
            mOnPlayerListener.updatePlayTimeCallBack(playPos, playTime);
        }
    }

    public interface OnPlayerListener {
        void onPlayerError(int warnType, int exceptionCode, String errMsg);

        void playFinishCallBack(boolean bPlayFinish);

        void updatePlayTimeCallBack(long playPos, long playTime);
    }
}
