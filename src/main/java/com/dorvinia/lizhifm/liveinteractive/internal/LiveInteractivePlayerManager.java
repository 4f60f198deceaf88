/*
 * Owns one stream player, chosen by pull type (1 builds the RTMP multi-player, 2 the HTTP
 * multi-player), and a MultiUrlModule that orders the candidate addresses for it. The commands
 * mutePlayer, playStream, stop and release are posted to a private HandlerThread, so player work
 * runs in order on one thread. Callbacks from the player are forwarded to the outer listener while
 * holding mLock. Callbacks also post analytics events: buffer speed-up, error details, connection
 * init timings, no-data intervals, and a delay sample on every hundredth sync-data packet. release
 * sets mContext to null on the handler thread, and every posted task that runs after that returns
 * early.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dorvinia.lizhifm.liveinteractive.internal.LiveInteractiveBasePlayer.ILiveInteractivePlayerListener;
import com.dorvinia.lizhifm.liveinteractive.internal.LiveInteractiveBasePlayer.PlayerStatusInternal;
import com.dorvinia.lizhifm.liveinteractive.utils.HttpDnsEngine;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractivePlayerManager implements LiveInteractiveBasePlayer.ILiveInteractivePlayerListener, IRtmpPlayerInternalStateListener {

    private ILiveInteractivePlayerListener mListener;
    private MultiUrlModule mMultiUrlManager;

    private LiveInteractiveBasePlayer mPlayer;

    /**
     * Written only by onLivePlayerError. It keeps DISCONNECTED from being reported twice in a row.
     */
    private PlayerStatusInternal mStatus = PlayerStatusInternal.IDLE;
    /**
     * Guards every read and write of mListener, so the listener cannot be cleared between its null
     * check and its use in a callback.
     */
    private final Lock mLock = new ReentrantLock();
    /**
     * Passed to each new player in playStream. setCacheMs affects only players created after it is
     * called.
     */
    private int mCacheMs = 500;
    /**
     * Counts sync-data callbacks. It is reset at 100, so a delay sample is posted on each
     * hundredth call.
     */
    private int mCountChangeChannel = 0;
    private boolean mIsStarted = false;
    private Context mContext;
    private int mPullType;
    /**
     * Filled only by getUrl. Delay samples send it as realUrlInfo, or "none" while it is empty.
     */
    private String mRealUrl = "";

    public LiveInteractivePlayerManager(Context context, int pullType) {
        mContext = context;
        mMultiUrlManager = new MultiUrlModule();
        mMultiUrlManager.initCache(mContext);

        if (pullType == 1) {
            mPlayer = LiveInteractiveTcpMultiPlayer.PlayerFactory.createRtmpMultiPlayer();
        } else if (pullType == 2) {
            mPlayer = LiveInteractiveTcpMultiPlayer.PlayerFactory.createHttpMultiPlayer();
        } else {
            // An unsupported type leaves mPlayer, mPullType and the handler thread unset.
            AppLogger.error("LiveInteractivePlayerManager not support pullType " + pullType);
            return;
        }

        mPullType = pullType;
        // The constructor's player receives only the listener. playStream replaces it with a fully
        // configured player.
        mPlayer.setListener(this);

        mHandlerThread = new HandlerThread("LivePlayerManager");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public long getCacheMs() {
        // Reports the player's getCurrentPosition value. Any exception from the player is logged
        // and yields 0.
        long cacheMs = 0;
        try {
            if (null != mPlayer) {
                cacheMs = mPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            AppLogger.info("LiveInteractivePlayerManager getPlayerCacheMs e = " + e.toString());
        }
        return cacheMs;
    }


    public String getUrl() {
        String url = "";
        try {
            if (null != mPlayer) {
                url = mPlayer.getUrl();
                // Side effect: remembers the URL for the periodic delay samples in
                // onGetSynchronData.
                mRealUrl = url;
            }
        } catch (Exception e) {
            AppLogger.info("LiveInteractivePlayerManager getUrl e = " + e.toString());
        }
        return url;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void mutePlayer(final boolean muted) {
        AppLogger.info("LiveInteractivePlayerManager mutePlayer muted = %b", muted);
        // Posted, so the mute runs after any earlier playStream task has created its player.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                if (mPlayer != null) {
                    mPlayer.setMuted(muted);
                }
            }
        });
    }

    /**
     * @param url       Url地址
     * @param ipAddress ip地址
     */
    public void playStream(final String url, final ArrayList<String> ipAddress) {
        AppLogger.info("LiveInteractivePlayerManager playStream url = %s", url);
        // An empty URL is rejected on the caller's thread before anything is queued.
        if (TextUtils.isEmpty(url)) {
            AppLogger.error("LiveInteractivePlayerManager playStream url is empty");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    AppLogger.info("LiveInteractivePlayerManager already release");
                    return;
                } else {
                    //从本地缓存中取出ip数据
                    String cacheIP = mMultiUrlManager.readCachedIp();
                    //用缓存的ip生成优先地址
                    String urlPrimary = HttpDnsEngine.getInstance().buildUrlWithIp(cacheIP, url);
                    // The cached-IP URL becomes the primary entry. mergeUrlList puts it first on
                    // later logins, but after the resolved addresses on the first login in the
                    // process.
                    mMultiUrlManager.setPrimaryIp(urlPrimary);
                    //添加从域名解析获得ip记录
                    mMultiUrlManager.addIpList(ipAddress);
                    // The plain URL becomes the secondary entry. mergeUrlList places it third when
                    // at least two addresses come before it.
                    mMultiUrlManager.setSecondaryIp(url);
                    //合并从httpDns域名解析得到的ip地址
                    mMultiUrlManager.mergeUrlList();
                }

                // The previous player is released before its replacement is created and
                // configured.
                if (mPlayer != null) {
                    mPlayer.release();
                }

                if (mPullType == 1) {
                    mPlayer = LiveInteractiveTcpMultiPlayer.PlayerFactory.createRtmpMultiPlayer();
                } else if (mPullType == 2) {
                    mPlayer = LiveInteractiveTcpMultiPlayer.PlayerFactory.createHttpMultiPlayer();
                } else {
                    return;
                }
                // The cache size and both listeners are set before setConfig hands over the
                // ordered address list.
                mPlayer.setCacheMs(mCacheMs);
                mPlayer.setListener(LiveInteractivePlayerManager.this);
                mPlayer.setStateListener(LiveInteractivePlayerManager.this);
                mPlayer.setConfig(mMultiUrlManager);
                // mIsStarted turns true only when this task runs, not when playStream returns.
                mIsStarted = true;
            }
        });
    }

    public void release() {
        AppLogger.info("LiveInteractivePlayerManager release");
        // HTTP DNS is stopped at once on the caller's thread, ahead of the queued teardown.
        HttpDnsEngine.getInstance().stopHttpDns();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                if (null != mPlayer) {
                    // Clearing the listener first keeps stop and release from calling back into
                    // this manager.
                    mPlayer.setListener(null);
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }

                // A null context marks the manager as released. Every posted task checks it first.
                mContext = null;
            }
        });

        mLock.lock();
        try {
            // Cleared at once under the lock, so no further callback reaches the outer listener,
            // even before the posted teardown runs.
            mListener = null;
        } finally {
            mLock.unlock();
        }

        // quitSafely lets the teardown already in the queue run before the looper stops. Tasks
        // posted after this point are not run.
        mHandlerThread.quitSafely();
    }

    public void setCacheMs(int cacheMs) {
        mCacheMs = cacheMs;
    }

    public void setListener(ILiveInteractivePlayerListener listener) {
        mLock.lock();
        try {
            mListener = listener;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onAudioBufferStateChanged(AudioBufferState bufferState) {
        // Underrun and recovery reach the listener as BUFFER_UNDERRUN and BUFFER_NORMAL. Speed-up
        // is only logged and posted as an analytics event.
        if (bufferState == AudioBufferState.AUDIO_PLAYER_UNDERRUN) {
            mLock.lock();
            try {
                if (mListener != null) {
                    mListener.onLivePlayerStateChanged(PlayerStatusInternal.BUFFER_UNDERRUN);
                }
            } finally {
                mLock.unlock();
            }
            AppLogger.info("LiveInteractivePlayerManager AUDIO_PLAYER_UNDERRUN");
        } else if (bufferState == AudioBufferState.AUDIO_PLAYER_NORMAL) {
            mLock.lock();
            try {
                if (mListener != null) {
                    mListener.onLivePlayerStateChanged(PlayerStatusInternal.BUFFER_NORMAL);
                }
            } finally {
                mLock.unlock();
            }
            AppLogger.info("LiveInteractivePlayerManager AUDIO_PLAYER_NORMAL");
        } else if (bufferState == AudioBufferState.AUDIO_PLAYER_SPEEDUP) {
            AppLogger.info("LiveInteractivePlayerManager AUDIO_PLAYER_SPEEDUP");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("speedInfo", "begin speed up");
                RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetSynchronData(byte[] data, int len) {
        mLock.lock();
        try {
            if (mListener != null) {
                mListener.onGetSynchronData(data, len);
            }
        } finally {
            mLock.unlock();
        }

        // Example: calls 1 to 99 only forward the data. Call 100 resets the counter and samples
        // the player's getCurrentPosition as delayMs. Exceptions, including one from a missing
        // player, are caught and printed.
        ++mCountChangeChannel;
        if (mCountChangeChannel == 100) {
            mCountChangeChannel = 0;
            try {
                long cacheMs = mPlayer.getCurrentPosition();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("delayMs", cacheMs);
                jsonObject.put("realUrlInfo", TextUtils.isEmpty(mRealUrl) ? "none" : mRealUrl);
                RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLivePlayerError(int error, String reason) {
        AppLogger.info("LiveInteractivePlayerManager onLivePlayerError all tcp player failed ! " + mListener);

        mLock.lock();
        try {
            if (mListener != null) {
                mListener.onLivePlayerError(error, reason);
            }
        } finally {
            mLock.unlock();
        }

        // DISCONNECTED is reported only on the first error since construction, because nothing
        // else writes mStatus.
        if (PlayerStatusInternal.DISCONNECTED != mStatus) {
            mStatus = PlayerStatusInternal.DISCONNECTED;
            mLock.lock();
            try {
                if (mListener != null) {
                    mListener.onLivePlayerStateChanged(PlayerStatusInternal.DISCONNECTED);
                }
            } finally {
                mLock.unlock();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", reason);
            jsonObject.put("info", String.valueOf(error));
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLivePlayerStateChanged(PlayerStatusInternal status) {
        // State changes pass straight through. Unlike onLivePlayerError, they do not update
        // mStatus.
        AppLogger.info("LiveInteractivePlayerManager onLivePlayerStateChanged %s", status.toString());
        mLock.lock();
        try {
            if (mListener != null) {
                mListener.onLivePlayerStateChanged(status);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onNullStream(String info) {
        mLock.lock();
        try {
            if (mListener != null) {
                mListener.onNullStream(info);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Per-instance flag: the first successful init of this manager also carries totalTimeoutMs.
     */
    private boolean mFrist = true;

    @Override
    public void onRtmpInit(boolean success, long nTimeOutMs) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", success ? 1 : 0);
            jsonObject.put("timeoutMs", nTimeOutMs);
            // Example: a failure after 300 ms, then a success after 500 ms. The first event has
            // result 0 and no total. The second has result 1 and totalTimeoutMs 500. Later
            // successes omit the total.
            if (mFrist) {
                if (success) {
                    mFrist = false;
                    jsonObject.put("totalTimeoutMs", nTimeOutMs);
                }
            }
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRtmpTraffic(long nNoDataIntervalMs) {
        // Posts how long no data arrived, in milliseconds, as noDataTimeOutMs.
        AppLogger.info("LiveInteractivePlayerManager onRtmpTraffic intervalMs = %d", nNoDataIntervalMs);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("noDataTimeOutMs", nNoDataIntervalMs);
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        AppLogger.info("LiveInteractivePlayerManager stop");
        // Stopping keeps the player object and the address list. A later playStream still rebuilds
        // both.
        HttpDnsEngine.getInstance().stopHttpDns();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }

                if (null != mPlayer) {
                    mPlayer.stop();
                }
                // Cleared on the handler thread, so isStarted can still return true for a short
                // time after stop returns.
                mIsStarted = false;
            }
        });
    }

}
