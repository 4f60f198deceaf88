/*
 * Plays a live stream over HTTP by running one HttpPlayerThread for the current URL and turning
 * its callbacks into player-state notifications for an ILiveInteractivePlayerListener.
 * setDataSource decides whether the existing thread can keep serving the same URL or must be
 * replaced through startPlay, and stop and release tear it down. The thread callbacks onPrepare,
 * onStartPlay and onPause move mStatus to PREPARING, PLAYING or PAUSE and notify the listener only
 * when the state actually changes. onInitResult reports the connection time and outcome as an
 * analytics event. The state listener must be set before setDataSource, because startPlay hands it
 * to a thread only when the thread is created.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.net.Uri;

import com.dorvinia.lizhifm.liveinteractive.utils.HttpDnsEngine;
import com.dorvinia.lizhifm.liveplayer.HttpPlayerThread;
import com.dorvinia.lizhifm.liveplayer.LivePlayerController;
import com.dorvinia.lizhifm.liveplayer.LivePlayerController.ILiveProtocolListener;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractiveHttpPlayer extends LiveInteractiveBasePlayer implements LivePlayerController.ILivePlayerListener {

    private String mUrl;
    /**
     * Last state reported to mListener. Each callback compares against it, so repeated thread
     * events produce one notification per transition.
     */
    private PlayerStatusInternal mStatus = PlayerStatusInternal.IDLE;
    private ILiveInteractivePlayerListener mListener;
    /**
     * Called directly by onPause and onStartPlay, which pass this player as the source.
     */
    private ILiveProtocolListener mProtocolListener;
    private HttpPlayerThread mHttpPlayerThread;
    private IRtmpPlayerInternalStateListener mIRtmpPlayerInternalStateListener;
    /**
     * Wall-clock time at which the current thread was created. onInitResult subtracts it to get
     * the connection time in milliseconds.
     */
    private long mStartTimeMillSecond = 0;

    @Override
    public void release() {
        AppLogger.info("LiveInteractiveHttpPlayer release");
        stop();
        mListener = null;
        mIRtmpPlayerInternalStateListener = null;
        mHttpPlayerThread = null;
    }

    private void startPlay() {
        AppLogger.info("LiveInteractiveHttpPlayer startPlay");
        // Detaching every listener before stopHttp keeps late callbacks from the old thread from
        // changing this player's state or reaching its listeners.
        if (null != mHttpPlayerThread) {
            mHttpPlayerThread.setLiveProtocolListener(null);
            mHttpPlayerThread.setLivePlayerListener(null);
            mHttpPlayerThread.setPlayerInternalStateListener(null);
            mHttpPlayerThread.stopHttp();
        }
        mHttpPlayerThread = new HttpPlayerThread();
        // Recorded before init, so the time measured in onInitResult also covers the thread's
        // setup.
        mStartTimeMillSecond = System.currentTimeMillis();
        mHttpPlayerThread.init(Uri.parse(mUrl));
        mHttpPlayerThread.setLivePlayerListener(this);
        mHttpPlayerThread.setPlayerInternalStateListener(mIRtmpPlayerInternalStateListener);
        mHttpPlayerThread.start();
    }

    /**
     * http的当前位置是缓存长度
     */
    @Override
    public long getCurrentPosition() {
        if (null != mHttpPlayerThread) {
            return mHttpPlayerThread.getBufferedSize();
        }
        return 0;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setMuted(boolean muted) {
        AppLogger.info("LiveInteractiveHttpPlayer muted = " + muted);
        // Ignored when there is no thread, so a mute set before setDataSource is not carried over
        // to the thread created later.
        if (null != mHttpPlayerThread) {
            mHttpPlayerThread.mutePlayer(muted);
        }
    }

    @Override
    public void setConfig(MultiUrlModule manager) {
    }

    @Override
    public void setCacheMs(int cacheMs) {

    }

    @Override
    public void setDataSource(String url) {
        AppLogger.info("LiveInteractiveHttpPlayer playStream url = %s", url);
        //如果url是一样的则复用一下player，如果不一样先释放掉在重新播放
        boolean isReused = false;
        if (null != mUrl && mUrl.equals(url)) {
            if (null != mHttpPlayerThread) {
                if (mHttpPlayerThread.isPlaying()) {
                    isReused = true;
                    AppLogger.info("LiveInteractiveHttpPlayer playStream isPlaying");
                } else if (mHttpPlayerThread.isRunning()) {
                    isReused = true;
                    mHttpPlayerThread.resumeHttp();
                    AppLogger.info("LiveInteractiveHttpPlayer playStream isBuffering");
                } else {
                    mHttpPlayerThread.setLiveProtocolListener(null);
                    mHttpPlayerThread.setLivePlayerListener(null);
                    mHttpPlayerThread.setPlayerInternalStateListener(null);
                    mHttpPlayerThread.stopHttp();
                    mHttpPlayerThread = null;
                    isReused = false;
                }
            }
        }

        if (!isReused) {
            mUrl = url;
            // A null URL clears mUrl without starting playback. Any existing thread is left as it
            // is.
            if (null != mUrl) {
                startPlay();
            }
        }
    }

    @Override
    public void setConnectTimeoutSec(int timeoutSecond) {
        AppLogger.info("LiveInteractiveHttpPlayer setConnectTimeoutSec timeout = %d", timeoutSecond);
        // Applies only to the current thread. A thread created by a later startPlay does not
        // receive this timeout.
        if (null != mHttpPlayerThread) {
            mHttpPlayerThread.setConnectTimeout(timeoutSecond);
        }
    }

    @Override
    public void setProtocolListener(ILiveProtocolListener listener) {
        mProtocolListener = listener;
    }

    @Override
    public void setStateListener(IRtmpPlayerInternalStateListener listener) {
        mIRtmpPlayerInternalStateListener = listener;
    }

    @Override
    public void setListener(ILiveInteractivePlayerListener listener) {
        AppLogger.info("LiveInteractiveHttpPlayer setPlayerListener: " + listener);
        mListener = listener;
    }

    @Override
    public void stop() {
        AppLogger.info("LiveInteractiveHttpPlayer stop");
        // Keeps the reference, so getCurrentPosition and setMuted still reach the stopped thread
        // until release or the next startPlay.
        if (mHttpPlayerThread != null) {
            AppLogger.info("LiveInteractiveHttpPlayer mHttpPlayerThread stopHttp 1");
            mHttpPlayerThread.stopHttp();
        }
    }

    @Override
    public void onError(String reason) {
        AppLogger.info("LiveInteractiveHttpPlayer onError: %s", reason);
    }

    @Override
    public void onInitResult(boolean success) {
        String ipAddress;
        // Takes the host of mUrl from HttpDnsEngine and sends it with the elapsed connection time
        // and a 1 or 0 success flag.
        ipAddress = HttpDnsEngine.getInstance().getUrlHost(mUrl);
        try {
            // Elapsed time since startPlay. For example, a thread created at 1000 ms and a call at
            // 1350 ms give 350.
            long nTimeOutMs = System.currentTimeMillis() - mStartTimeMillSecond;
            JSONObject object = new JSONObject();
            object.put("timeoutMs", nTimeOutMs);
            object.put("result", success ? 1 : 0);
            object.put("cdnNodeIP", ipAddress);
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNullStream(String reason) {
        AppLogger.info("LiveInteractiveHttpPlayer onNullStream: %s", reason);
        if (mListener != null) {
            mListener.onNullStream(reason);
        }
    }

    @Override
    public void onPause(int err) {
        AppLogger.info("LiveInteractiveHttpPlayer onPause what = %d", err);
        if (null != mListener) {
            // Code 201 becomes an error callback with the reason "init error", and 203 one with
            // "read error", sent before the state change. Any other code only moves the state to
            // PAUSE.
            if (err == 201) {
                mListener.onLivePlayerError(err, "init error");
            } else if (err == 203) {
                mListener.onLivePlayerError(err, "read error");
            }
            if (PlayerStatusInternal.PAUSE != mStatus) {
                mStatus = PlayerStatusInternal.PAUSE;
                mListener.onLivePlayerStateChanged(mStatus);
            }
        }
        // Every pause is reported to the protocol listener as a failed initialization, even after
        // playback has started.
        if (null != mProtocolListener) {
            mProtocolListener.onInitFinished(this, false);
        }
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPrepare() {
        if (null != mListener) {
            if (PlayerStatusInternal.PREPARING != mStatus) {
                mStatus = PlayerStatusInternal.PREPARING;
                mListener.onLivePlayerStateChanged(mStatus);
            }
        }
    }

    @Override
    public void onReceiveSynchronData(byte[] synchronData, int len) {
        if (null != mListener) {
            mListener.onGetSynchronData(synchronData, len);
        }
    }

    @Override
    public void reportData(long nCurrentArriveStamp, long nCurrentPlayStamp, long nBufferEndStamp,
                           int nDecodeIntervalTime, long nJitterTime, long nMaxFrequenceTime) {

    }

    @Override
    public void onStartPlay() {
        AppLogger.info("LiveInteractiveHttpPlayer onFirstFrameRecived onStartPlay ");
        // The protocol listener hears about the first frame before the state listener sees
        // PLAYING.
        if (mProtocolListener != null) {
            mProtocolListener.onFirstFrameRecived(this);
        }
        if (null != mListener) {
            if (PlayerStatusInternal.PLAYING != mStatus) {
                mStatus = PlayerStatusInternal.PLAYING;
                mListener.onLivePlayerStateChanged(mStatus);
            }
        }
    }

}
