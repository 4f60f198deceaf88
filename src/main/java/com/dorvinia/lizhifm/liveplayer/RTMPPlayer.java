/*
 * Wraps one RtmpPlayThread, built in the constructor and again by reset, and forwards playback
 * calls to it. play starts the thread only when it is neither active nor alive; playing again
 * after stop goes through reset, which builds a fresh thread. release destroys the thread and
 * drops the context. setDataSource, isRunning and isPlaying2 use the thread without a null check,
 * so they must not be called after release.
 */
package com.dorvinia.lizhifm.liveplayer;

import android.content.Context;
import android.net.Uri;

import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

public class RTMPPlayer {
    private RtmpPlayThread playThread;
    private Context context;

    public interface OnRTMPTheadListener {
        void onPlay();

        void onPrepare();

        void onPrepared();

        void onPause(int message);

        void onError(String msg);

        void onGetSynchronData(byte[] data, int size);

        void reportData(long cnnTime, long bufferDur, long sendDur, int dropCount, long bps, long fps);
    }

    public RTMPPlayer(Context context) {
        AppLogger.error("RTMPPlayer RTMPPlayer");
        this.context = context;
        playThread = new RtmpPlayThread(this.context, this, 0);
    }

    /**
     * Returns the thread's buffered amount, not a play position, or 0 after release.
     */
    public int getPosition() {
        if (playThread != null) {
            return playThread.getBufferedAmount();
        }
        return 0;
    }

    public boolean isRunning() {
        return playThread.isAlive();
    }

    public boolean isPlaying2() {
        return playThread.isActive();
    }

    public void setMuted(boolean muted) {
        AppLogger.info("RTMPPlayer mutePlayer muted = %b", muted);
        if (playThread != null) {
            playThread.setMuted(muted);
        }
    }

    public void play() {
        if (playThread != null) {
            // Makes sure the same thread object is not started twice.
            if (!playThread.isActive() && !playThread.isAlive()) {
                AppLogger.error("RTMPPlayer play thread start to run! isPlaying() = " + playThread.isActive());
                playThread.start();
            }
        }
    }

    public void release() {
        AppLogger.error("RTMPPlayer release");
        if (playThread != null) {
            playThread.destroyRtmp();
            playThread = null;
        }
        this.context = null;
    }

    /**
     * Stops the old thread before replacing it. After release the context is null, so the new
     * thread is built with a null context.
     */
    public void reset() {
        if (playThread != null) {
            AppLogger.error("RTMPPlayer reset mRTMPPlayThread=%s", playThread.toString());
            playThread.stopRtmp();
        }
        playThread = null;
        playThread = new RtmpPlayThread(this.context, this, 0);
    }

    public void resume() {
        AppLogger.error("RTMPPlayer resume");
        if (playThread != null) {
            playThread.resumeRtmp();
        }
    }

    public void setDataSource(Context context, Uri uri, int serialNumber) {
        playThread.setDataSource(context, uri, serialNumber);
    }

    public void setPlayerListener(LivePlayerController.ILivePlayerListener l) {
        if (playThread != null) {
            playThread.setPlayerListener(l);
        }
    }

    public void setInternalStateListener(IRtmpPlayerInternalStateListener l) {
        if (playThread != null) {
            playThread.setInternalStateListener(l);
        }
    }

    public void stop() {
        AppLogger.error("RTMPPlayer stop");
        if (playThread != null) {
            playThread.stopRtmp();
        }
    }
}
