/*
 * Combines two ways of receiving a live audio session behind one InteractiveRtcEngine: an
 * AudioEngine that joins a channel (pull type 0, called UDP in the logs) and a
 * LiveInteractivePlayerManager that plays a stream URL after an HttpDnsEngine lookup (any other
 * pull type, called TCP). setConfig starts the first configured pull type and may schedule the
 * second; whichever path first reports success (onJoinChannelSuccess for UDP, a PLAYING state for
 * TCP) sets its flag and closes the other. Callbacks from the engine and the player are posted to
 * mMainHandler and forwarded to the IInteractiveRtcListener, with speaker volumes and side data
 * turned into SpeakerState lists. Stall and interrupt timings are collected for RdsAgentUtils
 * reports, and a null mInteractiveInfo marks a session that was stopped or destroyed, which most
 * posted runnables check before acting.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvinia.lizhifm.audio.AudioEngine;
import com.dorvinia.lizhifm.audio.AudioSpeakerInfo;
import com.dorvinia.lizhifm.audio.IRtcEngineListener;
import com.dorvinia.lizhifm.audio.RtmpPushConfig;
import com.dorvinia.lizhifm.liveinteractive.InteractiveUtils;
import com.dorvinia.lizhifm.liveinteractive.LiveInteractiveConstant;
import com.dorvinia.lizhifm.liveinteractive.utils.HttpDnsEngine;
import com.dorvinia.lizhifm.liveinteractive.utils.InteractiveInfo;
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState;
import com.dorvinia.lizhifm.liveutilities.AudioEngineFactory;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.sdk.platformtools.AppContext;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.sdk.platformtools.executor.ThreadExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener of both the audio engine and the TCP player manager, so both paths
 * report back through the overrides below.
 */
public class LiveInteractiveEngine extends InteractiveRtcEngine implements IRtcEngineListener, LiveInteractiveBasePlayer.ILiveInteractivePlayerListener {

    /**
     * Receiver of every forwarded event; each use is null-checked, and destroy clears it so later
     * posted runnables deliver nothing.
     */
    private IInteractiveRtcListener rtcListener;
    /**
     * Present only while a TCP pull is set up; it is created inside the DNS result callback and
     * set to null by closeTcp, stop and destroy.
     */
    private LiveInteractivePlayerManager tcpConnection;
    /**
     * Created lazily by initUdpEngine or startUdpAudience from mInteractiveInfo.mEngineType;
     * closeUdp and destroy set it back to null.
     */
    private AudioEngine audioEngine;
    /**
     * Current session settings; null before setConfig and after stop or destroy, which is how
     * delayed runnables detect that the session has ended.
     */
    private InteractiveInfo mInteractiveInfo;
    /**
     * Starts as the configured uid and is replaced by the uid given to onJoinChannelSuccess;
     * onAudioVolumeIndication substitutes it for uid 0.
     */
    private long mUid;
    /**
     * mTcpPullSuc and mUdpPullSuc decide which pull path wins: the path that succeeds second sees
     * the other flag already set and closes itself instead.
     */
    private boolean mTcpPullSuc = false;
    private boolean mUdpPullSuc = false;
    /**
     * Time of the first TCP start of a session, used as the base of subTimeoutMs when playback
     * first begins.
     */
    private long mPullBegin;
    /**
     * Time the first DNS result was handled; subtracted from the first play time to give
     * firstIpSubTimeMs.
     */
    private long mDnsBegin;
    /**
     * Set by setConfig; stop reports the whole seconds since then as durationSecOfJoin.
     */
    private long mJoinBegin;
    /**
     * Interrupt and stall counters are reset by setConfig and reported together by stop.
     */
    private int mTcpInterruptCnt;
    private int mTcpStuckCnt;
    /**
     * Time of the first PLAYING state on a TCP pull; stop reports seconds since then as
     * durationSec, or 0 if it was never set.
     */
    private long mStartPlayBegin;
    /**
     * Sum of milliseconds between an interrupt and the next PLAYING state.
     */
    private long mPlayInterruptDuration;
    /**
     * Cleared on the first PLAYING state of a TCP pull; nothing in this class sets it back to
     * true, so the first-play report is sent once per engine object.
     */
    private boolean mFirstPlay = true;
    /**
     * 0 means no interrupt is being timed.
     */
    private long mPlayInterruptBegin;
    /**
     * Sum of milliseconds spent between BUFFER_UNDERRUN and the following BUFFER_NORMAL.
     */
    private long mStuckDuration = 0;
    /**
     * Starts as BUFFER_UNDERRUN, so a first underrun callback is not counted as a stall until a
     * BUFFER_NORMAL has been seen.
     */
    private LiveInteractiveBasePlayer.PlayerStatusInternal mStatus = LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_UNDERRUN;
    /**
     * Last player state reported to the listener; it keeps repeated PLAYING or interrupt callbacks
     * from being reported or counted more than once.
     */
    private LiveInteractiveConstant.PlayerStatus mInternalState = LiveInteractiveConstant.PlayerStatus.STATE_IDLE;
    /**
     * "none" stands for no resolved host; it is compared with the host of the playing URL to
     * decide whether firstIpSubTimeMs is reported.
     */
    private String mFirstDnsIP = "none";
    /**
     * 0 means no stall is being timed.
     */
    private long mStuckBegin = 0;

    /**
     * Receives local PCM from localSpeakerData; set by attachProcessor and cleared by destroy.
     */
    private LiveInteractiveAudioProcessor localDataSink;
    /**
     * Bound to the looper of the thread that constructed this engine; almost every callback hops
     * onto it before touching state or the listener.
     */
    private Handler mMainHandler = new Handler(Looper.myLooper());

    /**
     * Reads the first eight bytes as a little-endian value, for example {0x01, 0x02, 0, 0, 0, 0,
     * 0, 0} gives 0x0201 = 513; any bytes after the eighth are ignored and fewer than eight throw
     * ArrayIndexOutOfBoundsException.
     */
    private static long bytesToLong(byte[] bytes) {
        long ret = 0;
        // Each byte is masked before shifting so a negative byte does not spread sign bits into
        // the higher bytes.
        ret |= bytes[0] & 0xFF;
        ret |= (bytes[1] & 0xFFL)<<8;
        ret |= (bytes[2] & 0xFFL)<<16;
        ret |= (bytes[3] & 0xFFL)<<24;
        ret |= (bytes[4] & 0xFFL)<<32;
        ret |= (bytes[5] & 0xFFL)<<40;
        ret |= (bytes[6] & 0xFFL)<<48;
        ret |= (bytes[7] & 0xFFL)<<56;
        return ret;
    }

    /**
     * Also stops the HttpDnsEngine before dropping the player; the listener is detached first so
     * events raised while stopping are not delivered back here.
     */
    private synchronized void closeTcp() {
        HttpDnsEngine.getInstance().stopHttpDns();
        if (tcpConnection != null) {
            tcpConnection.setListener(null);
            tcpConnection.stop();
            tcpConnection.release();
            tcpConnection = null;
        }
    }

    /**
     * Leaves the channel and releases the engine with the listener already detached, so the leave
     * does not come back through onLeaveChannelSuccess.
     */
    private synchronized void closeUdp() {
        if (audioEngine != null) {
            audioEngine.setEngineListener(null);
            audioEngine.leaveLiveChannel();
            audioEngine.liveEngineRelease();
            audioEngine = null;
        }
    }

    /**
     * Expects a count in byte 4 followed by 9-byte records from offset 5; each record's first
     * eight bytes are the little-endian uid and bit 1 of its ninth byte is the speaking flag.
     */
    private void handleBinarySync(byte[] info)   {
        if (info == null) { return; }
        final List<SpeakerState> speakerStates = new ArrayList<>();

        int userCnt = info[4] & 0xFF;
        // With userCnt 2 the records start at 5 and 14 and the loop ends at 23; the unsigned count
        // allows at most 255 records.
        for (int i = 5; i < (userCnt * 9 + 5); i += 9) {
            // Stops when a record would start past the data; a record that starts inside the array
            // but ends past it throws, and onGetSynchronData catches that.
            if (i >= info.length) break;
            byte[] binUid = new byte[9];
            for (int j = 0; j < 9; ++j)
                binUid[j] = info[i + j];
            SpeakerState speaker = new SpeakerState();
            speaker.uid = bytesToLong(binUid);
            // Gives 1 or 0, for example a ninth byte of 0x03 gives 1 and 0x01 gives 0.
            speaker.state = ((binUid[8] & 0x2) >> 1);
            speakerStates.add(speaker);
        }
        // The delay equals the TCP player's cache length, so states are delivered that much later;
        // with no TCP connection they are posted with no delay.
        long delayTime = 0;
        if (tcpConnection != null)
            delayTime = tcpConnection.getCacheMs();
        if (speakerStates.size() > 0) {
            // Posts to the process main looper instead of mMainHandler.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rtcListener != null)
                        rtcListener.onSpeakingStates(speakerStates);
                }
            }, delayTime);
        }
    }

    /**
     * Parses {"sci":[{"uid","vol","ext","net"}]} entries: vol above 45 marks the uid as speaking
     * (46 gives 1, 45 gives 0), ext is passed on at once as sync info and net becomes a
     * RemoteAudioStats quality.
     */
    private void handleJsonSync(byte[] synData) {
        if (null == synData) { return; }
        final List<SpeakerState> speakerStates = new ArrayList<>();
        // Decoded with the platform default charset.
        String jsonNotify = new String(synData);

        long delayTime = 0;
        if (tcpConnection != null) {
            delayTime = tcpConnection.getCacheMs();
        }

        try {
            JSONObject object = new JSONObject(jsonNotify);
            String ver = object.optString("ver");
            JSONArray array = object.optJSONArray("sci");
            // A missing "sci" array makes array null and this throws a NullPointerException, which
            // escapes this method and is caught by onGetSynchronData, so nothing is delivered.
            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.getJSONObject(i);
                long uid = obj.optLong("uid");
                if (obj.has("vol")) {
                    long vol = obj.optLong("vol");
                    SpeakerState speaker = new SpeakerState();
                    speaker.uid = uid;
                    speaker.state = vol > 45 ? 1 : 0;
                    speakerStates.add(speaker);
                }
                // ext and net are forwarded immediately on the calling thread, while the speaking
                // states wait for the cache delay below.
                if (obj.has("ext")) {
                    String ext = obj.optString("ext");
                    if (!TextUtils.isEmpty(ext) && rtcListener != null) {
                        rtcListener.onReceiveSyncInfo(ext.getBytes());
                    }
                }
                if (obj.has("net")) {
                    String net = obj.optString("net");
                    if (!TextUtils.isEmpty(net) && rtcListener != null) {
                        IRtcEngineListener.RemoteAudioStats stats = new IRtcEngineListener.RemoteAudioStats();
                        // A non-numeric net value throws NumberFormatException, which this catch
                        // does not handle, so states collected so far are dropped and
                        // onGetSynchronData catches it.
                        stats.quality = Integer.valueOf(net);
                        stats.uid = uid;
                        rtcListener.onRemoteAudioStats(stats);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (speakerStates.size() > 0) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rtcListener != null) {
                        rtcListener.onSpeakingStates(speakerStates);
                    }
                }
            }, delayTime);
        }
    }

    /**
     * isBroadcast is true when setConfig runs outside mode 3 and false when startUdpAudience
     * starts a pull; an existing engine is reused instead of created.
     */
    private void initUdpEngine(boolean isBroadcast) {
        if (audioEngine == null) {
            audioEngine = AudioEngineFactory.createEngine(mInteractiveInfo.mEngineType);
        }
        audioEngine.setDispatchAddress(mInteractiveInfo.mDispatchAddress, mInteractiveInfo.mDispatchBackupAddress);
        try {
            // A malformed dispatch response is only logged and initialization continues without
            // it.
            audioEngine.setDispatchRespond(new JSONObject(mInteractiveInfo.mDispatchRespond));
        } catch (JSONException e) {
            AppLogger.error("setDispatchRespond: " + e.toString());
        }

        audioEngine.initEngine(
                mInteractiveInfo.mContext,
                false,
                mInteractiveInfo.mAppKey,
                mInteractiveInfo.mChannelId,
                null,
                0,
                null,
                isBroadcast,
                false,
                mInteractiveInfo.mToken,
                mInteractiveInfo.mUid,
                ""
        );

        // The listener is attached after initEngine, so callbacks from the join that follows
        // arrive here.
        audioEngine.setEngineListener(LiveInteractiveEngine.this);
    }

    @Override
    public void attachProcessor(LiveInteractiveAudioProcessor processor) {
        this.localDataSink = processor;
    }

    @Override
    public void destroy() {
        // Releases both paths without leaving the channel or stopping the player first, then
        // clears the listener and session so posted runnables that check them do nothing.
        AppLogger.info("LiveInteractiveDoreEngine " + "doDestroy");
        if (audioEngine != null) {
            audioEngine.setEngineListener(null);
            audioEngine.liveEngineRelease();
            audioEngine = null;
        }
        localDataSink = null;
        if (tcpConnection != null) {
            tcpConnection.setListener(null);
            tcpConnection.release();
            tcpConnection = null;
        }
        rtcListener = null;
        mInteractiveInfo = null;
    }

    /**
     * Resets every per-session counter and flag before starting, so a second call begins a new
     * session; a null argument leaves the previous state untouched.
     */
    @Override
    public void setConfig(final InteractiveInfo liveInteractiveInfo) {
        AppLogger.info("LiveInteractiveDoreEngine " + "joinChannel");

        if (null == liveInteractiveInfo) {
            AppLogger.info("LiveInteractiveDoreEngine " + "joinChannel liveInteractiveInfo is null");
            return;
        }
        mJoinBegin = System.currentTimeMillis();
        mTcpPullSuc = false;
        mUdpPullSuc = false;
        mTcpInterruptCnt = 0;
        mPlayInterruptDuration = 0;
        mTcpStuckCnt = 0;
        mStuckDuration = 0;
        mFirstDnsIP = "none";
        mInteractiveInfo = liveInteractiveInfo;
        mUid = liveInteractiveInfo.mUid;
        mInternalState = LiveInteractiveConstant.PlayerStatus.STATE_IDLE;

        // Mode 3 is the path the log messages call audience and runs the pull race; any other mode
        // initializes the engine as a broadcaster directly on the calling thread.
        if (liveInteractiveInfo.mLiveMode == 3) {
            // An empty pull type list stops here after the session was already stored, so stop
            // still works but nothing is started.
            if (liveInteractiveInfo.mPullTypes.length <= 0) {
                AppLogger.error("LiveInteractiveDoreEngine " + "mPullTypes.length <= 0");
                return;
            }
            AppLogger.info("LiveInteractiveDoreEngine " + "mPullTypes[0] " + liveInteractiveInfo.mPullTypes[0]);
            AppLogger.info("LiveInteractiveDoreEngine " + "mInteractiveInfo.mProtocolIntervalMs " + mInteractiveInfo.mProtocolIntervalMs);
            startPullStream(liveInteractiveInfo.mPullTypes[0]);
            // A second pull type is tried only if the interval is not 999999; for pullTypes [0, 1]
            // and interval 3000, UDP starts now and type 1 starts 3 s later unless either path has
            // succeeded by then.
            if (liveInteractiveInfo.mPullTypes.length > 1 && liveInteractiveInfo.mProtocolIntervalMs != 999999) {
                ThreadExecutor.BACKGROUND.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The scheduled task runs on a background thread and gives up if stop or
                        // destroy cleared the session in the meantime.
                        if (null == mInteractiveInfo) {
                            return;
                        }
                        AppLogger.info("LiveInteractiveDoreEngine " + "tcpPullSuc " + mTcpPullSuc);
                        AppLogger.info("LiveInteractiveDoreEngine " + "udpPullSuc " + mUdpPullSuc);
                        if (!mTcpPullSuc && !mUdpPullSuc) {
                            AppLogger.info("LiveInteractiveDoreEngine " + "mPullTypes[1] " + liveInteractiveInfo.mPullTypes[1]);
                            startPullStream(liveInteractiveInfo.mPullTypes[1]);
                        } else {
                            AppLogger.info("LiveInteractiveDoreEngine " + "already success");
                        }
                    }
                }, mInteractiveInfo.mProtocolIntervalMs);
            }
        } else {
            //广播模式
            AppLogger.info("LiveInteractiveDoreEngine " + "broadcast");
            initUdpEngine(true);
        }
    }

    /**
     * Pull type 0 starts the UDP engine; any other value is passed unchanged to startTcpAudience
     * as the player type.
     */
    public void startPullStream(int pullType) {
        AppLogger.info("LiveInteractiveDoreEngine " + "startPullStream pullType = %d", pullType);
        if (pullType == 0) {
            startUdpAudience();
        } else {
            startTcpAudience(pullType);
        }
    }

    @Override
    public void stop() {
        AppLogger.info("LiveInteractiveDoreEngine " + "leaveChannel");
        // Calling stop without a session, or twice, does nothing.
        if (mInteractiveInfo == null) { return; }
        // The TCP path is torn down here and the listener is told of the leave at once, because no
        // engine callback will report it.
        if (tcpConnection != null) {
            tcpConnection.setListener(null);
            tcpConnection.stop();
            tcpConnection.release();
            tcpConnection = null;
            if (rtcListener != null) {
                rtcListener.onLeaveChannelSuccess();
            }
        }
        // The UDP engine only leaves the channel and keeps its listener, so its
        // onLeaveChannelSuccess callback reports the leave.
        if (audioEngine != null) {
            audioEngine.leaveLiveChannel();
        }

        // The TCP statistics event is posted only when the last pull that started or won was not
        // UDP.
        if (mInteractiveInfo.mRealPullType != 0) {
            try {
                JSONObject object = new JSONObject();
                object.put("interruptCnt", mTcpInterruptCnt);
                object.put("interruptDuration", mPlayInterruptDuration);
                object.put("stuckCnt", mTcpStuckCnt);
                object.put("stuckDuration", mStuckDuration);
                long durationSec = 0;
                // For a join at T, first play at T+2000 and stop at T+62000, durationSec is 60 and
                // durationSecOfJoin is 62.
                if (mStartPlayBegin > 0) {
                    durationSec = (System.currentTimeMillis() - mStartPlayBegin) / 1000;
                }
                object.put("durationSec", durationSec);
                // The same variable is reused with -1 as the join value when mJoinBegin was never
                // set.
                durationSec = -1;
                if (mJoinBegin > 0) {
                    durationSec = (System.currentTimeMillis() - mJoinBegin) / 1000;
                }
                object.put("durationSecOfJoin", durationSec);
                RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Clearing the session makes every pending runnable that checks it return early.
        mInteractiveInfo = null;
    }

    /**
     * Reports the first join and resolves the stream host; the player is created or reused only
     * after the DNS result reaches mMainHandler.
     */
    public void startTcpAudience(final int pullType) {

        AppLogger.info("LiveInteractiveDoreEngine " + "audience type" + pullType);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) { return; }
                // A non-null tcpConnection means this is a restart, for example from
                // onLivePlayerError, so the first-join report and mPullBegin are set only on the
                // first attempt.
                if (tcpConnection == null) {
                    mPullBegin = System.currentTimeMillis();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("firstJoinEvent", 1);
                        object.put("noPubDataInRoom", mInteractiveInfo.mNoPubDataInRoom);
                        object.put("tcpPullInterval", mInteractiveInfo.mTcpPullInterval);
                        object.put("pullType", mInteractiveInfo.mPullTypes);
                        object.put("module", Build.MODEL);
                        RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP",
                                object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // The lookup is issued at once on the calling thread, while the report above is only
        // posted, so the DNS result may be handled after it or in either order with other queued
        // work.
        HttpDnsEngine.getInstance().requestIpUrl(mInteractiveInfo.mDnsHost, mInteractiveInfo.mStreamUrl,
                new HttpDnsEngine.IHttpDnsListen() {
            @Override
            public void onHttpDnsResult(final String url, final ArrayList<String> ipUrls) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInteractiveInfo == null) {
                            AppLogger.info("LiveInteractiveDoreEngine " +
                                    "onHttpDnsResult: already leave or destroy");
                            return;
                        }

                        // The manager and the first-node report are created once per connection;
                        // later results reuse the stopped manager and simply play the new URLs.
                        if (tcpConnection == null) {
                            mDnsBegin = System.currentTimeMillis();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("firstInitEvent", 1);
                                // The first resolved IP wins; with no IPs the host of the original
                                // URL is used, and an empty host falls back to "none".
                                if (ipUrls.size() > 0) {
                                    mFirstDnsIP = HttpDnsEngine.getInstance().getUrlHost(ipUrls.get(0));
                                }
                                else {
                                    mFirstDnsIP = HttpDnsEngine.getInstance().getUrlHost(url);
                                }
                                if (TextUtils.isEmpty(mFirstDnsIP)) {
                                    mFirstDnsIP = "none";
                                }
                                object.put("firstNodeIP", mFirstDnsIP);
                                object.put("noPubDataInRoom", mInteractiveInfo.mNoPubDataInRoom);
                                object.put("pullType", mInteractiveInfo.mPullTypes);
                                RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP",
                                        object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tcpConnection = new LiveInteractivePlayerManager(
                                    mInteractiveInfo.mContext,
                                    pullType
                            );
                            tcpConnection.setListener(LiveInteractiveEngine.this);
                        }

                        // Clearing the flag and the reported state restarts the race for this
                        // attempt, so the next PLAYING is reported again.
                        mTcpPullSuc = false;
                        AppLogger.info("LiveInteractiveDoreEngine " + "startTcpConnect " + mInteractiveInfo
                                .toString());
                        mInternalState = LiveInteractiveConstant.PlayerStatus.STATE_IDLE;
                        // The cache length is set before playback starts; the sync handlers use
                        // the same value as their delivery delay.
                        tcpConnection.setCacheMs(mInteractiveInfo.mTcpPullInterval);
                        tcpConnection.playStream(url, ipUrls);
                        // Recorded after playback starts; stop, setMuted and the PLAYING handler
                        // read it to tell TCP pulls from UDP.
                        mInteractiveInfo.mRealPullType = pullType;
                    }
                });
            }
        });
    }

    @Override
    public void setMuted(boolean muted) {
        AppLogger.info("LiveInteractiveDoreEngine " + "muteAllRemoteAudioStream muted = %b", muted);
        // Only a mode 3 session whose real pull type is 1 or 2 mutes the TCP player; any other
        // case, including pull type 0, mutes remote voices in the engine.
        if (mInteractiveInfo != null && mInteractiveInfo.mLiveMode == 3
                && (mInteractiveInfo.mRealPullType == 2 || mInteractiveInfo.mRealPullType == 1)) {
            if (tcpConnection != null) {
                tcpConnection.mutePlayer(muted);
            }
        } else {
            if (audioEngine != null) {
                audioEngine.muteALLRemoteVoice(muted);
            }
        }
    }

    /**
     * Starts a UDP pull on mMainHandler, and only for mode 3 sessions that are still active.
     */
    public void startUdpAudience() {
        AppLogger.info("LiveInteractiveDoreEngine " + "audience udp");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    AppLogger.info("LiveInteractiveDoreEngine startUdpConnect: already leave or destroy");
                    return;
                }
                if (mInteractiveInfo.mLiveMode != 3) {
                    AppLogger.info("LiveInteractiveDoreEngine startUdpConnect: only support audience");
                    return;
                }

                AppLogger.info("LiveInteractiveDoreEngine " + "startUdpConnect " + mInteractiveInfo.toString());
                if (audioEngine == null) {
                    audioEngine = AudioEngineFactory.createEngine(mInteractiveInfo.mEngineType);
                }
                // Clearing the flag before joining means the race is decided by this join's
                // onJoinChannelSuccess.
                mUdpPullSuc = false;
                initUdpEngine(false);
            }
        });

    }

    @Override
    public void setSpeakerOn(boolean muted) {
        AppLogger.info("LiveInteractiveDoreEngine " + "muteMic muted = %b", muted);
        if (mInteractiveInfo != null && mInteractiveInfo.mLiveMode == 3) {
            AppLogger.warn("LiveInteractiveDoreEngine audience cannot mute mic");
        } else {
            if (audioEngine != null) {
                audioEngine.muteLocalVoice(muted);
            }
        }
    }

    @Override
    public void sendData(byte[] notify) {
        // Sync data goes only through the UDP engine; with no engine it is logged and dropped.
        AppLogger.info("LiveInteractiveDoreEngine " + "sendSyncInfo info = %s", new String(notify));
        if (audioEngine != null) {
            audioEngine.sendSynchroInfo(notify);
        }
    }

    /**
     * Leaves routing unchanged when a wired headset or Bluetooth SCO or A2DP output is on;
     * otherwise the TCP path switches the system speakerphone and the UDP path asks the engine.
     */
    @Override
    public void setEnabled(boolean isSpeaker) {
        AppLogger.info("LiveInteractiveDoreEngine " + "setEnableSpeakerphone isSpeaker = %b", isSpeaker);
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (audioManager.isWiredHeadsetOn()) {
                AppLogger.warn("LiveInteractiveDoreEngine setEnableSpeakerphone wired headset is connected");
                return;
            } else if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()){
                AppLogger.warn("LiveInteractiveDoreEngine setEnableSpeakerphone bluetooth is connected");
                return;
            }
        }
        if (tcpConnection != null) {
            if (audioManager == null) {
                return;
            }
            audioManager.setSpeakerphoneOn(isSpeaker);
        } else {
            if (audioEngine != null) {
                audioEngine.setConnectMode(isSpeaker, false);
            }
        }
    }

    @Override
    public void setListener(IInteractiveRtcListener rtcListener) {
        this.rtcListener = rtcListener;
    }

    /**
     * Exceptions from the processor are caught here so they do not propagate back into the engine
     * that delivers the buffer.
     */
    @Override
    public void localSpeakerData(short[] buffer, int length) {
        try {
            if (localDataSink != null) {
                localDataSink.processAudio(buffer, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following empty overrides are engine callbacks this class does not use.
     */
    @Override
    public void localSpeakerZegoProcessData(short[] buffer, int length) {
        // doNothing
    }

    @Override
    public void singMixData(short[] buffer, int length) {
        // doNothing
    }

    @Override
    public void singMusicData(short[] buffer, int length) {
        // doNothing
    }

    @Override
    public void remoteSpeakerData(short[] buffer, int length) {
        // doNothing
    }

    @Override
    public void singEffectFinished() {
        // doNothing
    }

    @Override
    public void onUsbRecording() {
        // doNothing
    }

    /**
     * Dropped if the session ended before the posted runnable runs.
     */
    @Override
    public void onAudioEffectFinished() {
        AppLogger.info("InteractiveDoreEngine " + "onAudioEffectFinished");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    return;
                }
                if (rtcListener != null) {
                    rtcListener.onAudioEffectPlayFinished();
                }
            }
        });
    }


    @Override
    public void onAudioVolumeIndication(final AudioSpeakerInfo[] speakers, int speakerNumber) {
        if (speakers == null) return;
        final List<SpeakerState> speakerStates = new ArrayList<>();
        for (AudioSpeakerInfo asi : speakers) {
            double rdbUid = asi.volume * 1.0 / 255;
            SpeakerState speaker = new SpeakerState();
            // uid 0 is the local user
            if (asi.uid == 0) {
                speaker.uid = mUid;
            }
            else {
                speaker.uid = asi.uid;
            }

            speaker.state = rdbUid > 0.18 ? 1 : 0;
            speakerStates.add(speaker);
        }

        // Unlike the sync paths, volume states are posted without a cache delay, and an empty list
        // is still delivered.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onSpeakingStates(speakerStates);
                }
            }
        });
    }

    @Override
    public void onConnectionInterrupt() {
        AppLogger.info("LiveInteractiveDoreEngine " + "onConnectionInterrupt");
        // Reports the interrupt, then in mode 3 with more than one pull type leaves the UDP
        // channel; a null or single-entry list returns after the report.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    AppLogger.info("LiveInteractiveDoreEngine " + "onConnectionInterrupt: already leave or destroy");
                    return;
                }

                if (rtcListener != null) {
                    rtcListener.onPlayerStateChanged(LiveInteractiveConstant.PlayerStatus.STATE_INTERRUPT);
                }

                // 只支持观众模式
                if (mInteractiveInfo.mLiveMode != 3) {
                    AppLogger.info("LiveInteractiveDoreEngine " + "ignore liveMode = "
                            + mInteractiveInfo.mLiveMode);
                } else {
                    if (mInteractiveInfo.mPullTypes == null || mInteractiveInfo.mPullTypes.length == 1) {
                        AppLogger.info("LiveInteractiveDoreEngine " + "ignore only support udp");
                        return;
                    }

                    if (audioEngine != null) {
                        audioEngine.leaveLiveChannel();
                        audioEngine.setEngineListener(null);
                    }
                }
            }
        });

        // Posted after the runnable above on the same handler, so the leave and detach run first;
        // the same engine object is then re-initialized and this listener reattached.
        startUdpAudience();
    }

    /**
     * Engine channel errors reach the listener through the same onError as other errors.
     */
    @Override
    public void onEngineChannelError(final int errorID) {
        AppLogger.info("LiveInteractiveDoreEngine " + "onEngineChannelError errorID = ", errorID);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onError(errorID);
                }
            }
        });
    }

    @Override
    public void onError(final int err) {
        AppLogger.error("InteractiveDoreEngine " + "err = %d", err);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onError(err);
                }
            }
        });
    }

    @Override
    public void onFirstLocalAudioFrame() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onFirstLocalAudioFrame();
                }
            }
        });
    }

    @Override
    public void onFirstRemoteAudioFrame() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    return;
                }
                if (rtcListener != null) {
                    rtcListener.onFirstRemoteAudioFrame();
                    // In mode 3 the first remote frame is also reported as a normal player state;
                    // mInternalState is not changed here.
                    if (mInteractiveInfo.mLiveMode == 3) {
                        rtcListener.onPlayerStateChanged(LiveInteractiveConstant.PlayerStatus.STATE_NORMAL);
                    }
                }
            }
        });
    }

    @Override
    public void onGetSynchronData(byte[] synData, int synDataLen) {
        // Sync type 4 is parsed as binary and 66 as JSON; other types and data arriving after stop
        // are ignored.
        if (null == synData || null == mInteractiveInfo) { return; }
        try {
            if (mInteractiveInfo.mSyncType == 4) {
                handleBinarySync(synData);
            } else if (mInteractiveInfo.mSyncType == 66) {
                handleJsonSync(synData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJoinChannelSuccess(final long uid) {
        AppLogger.info("InteractiveDoreEngine " + "onJoinChannelSuccess uid = %d", uid);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    AppLogger.info("LiveInteractiveDoreEngine " + "onJoinChannelSuccess: already leave or destroy");
                    return;
                }

                // The joined uid replaces the configured one for later volume indications.
                mUid = uid;

                if (mInteractiveInfo.mLiveMode == 3) {
                    // In mode 3 this join is the UDP side of the race against the TCP player.
                    mUdpPullSuc = true;

                    // TCP already reached PLAYING and reported the join, so only the engine is
                    // closed and the listener is not notified again.
                    if (mTcpPullSuc) {
                        AppLogger.info("InteractiveDoreEngine " + "onJoinChannelSuccess now tcp audience, " +
                                "close udp");
                        closeUdp();
                    } else {
                        AppLogger.info("InteractiveDoreEngine " + "onJoinChannelSuccess now udp" +
                                " audience, close tcp");
                        // UDP wins: the TCP player and DNS lookups are stopped and the real pull
                        // type becomes 0, which later keeps stop from posting TCP statistics.
                        closeTcp();
                        mInteractiveInfo.mRealPullType = 0;
                        //cache 上报
                        try {
                            JSONObject object = new JSONObject();
                            object.put("realPullType", InteractiveUtils.getRealPullType(mInteractiveInfo.mRealPullType));
                            RdsAgentUtils.getInstance().cacheParams("EVENT_AUDIO_INTERACTIVE_SERVER", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (rtcListener != null) {
                            rtcListener.onJoinChannelSuccess(uid);
                        }
                    }
                } else {
                    // 只有主播推流才需添加RPS
                    if (audioEngine != null && !TextUtils.isEmpty(mInteractiveInfo.mStreamUrl)) {
                        RtmpPushConfig rtmpPushConfig = new RtmpPushConfig();
                        rtmpPushConfig.url = mInteractiveInfo.mStreamUrl;
                        rtmpPushConfig.sampleRate = 48000;
                        rtmpPushConfig.channels = 1;
                        rtmpPushConfig.bitrate = 128000;
                        rtmpPushConfig.syncType = mInteractiveInfo.mSyncType;
                        audioEngine.addRtmpPushStreamUrl(rtmpPushConfig);
                    }

                    if (rtcListener != null) {
                        rtcListener.onJoinChannelSuccess(uid);
                    }
                }
            }
        });
    }

    @Override
    public void onLeaveChannelSuccess() {
        AppLogger.info("InteractiveDoreEngine " + "onLeaveChannelSuccess");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onLeaveChannelSuccess();
                }
            }
        });
    }

    /**
     * Stops the player without releasing it and restarts TCP; startTcpAudience then skips creation
     * and plays the new DNS result.
     */
    @Override
    public void onLivePlayerError(final int setErrorType, final String errorMsg) {
        AppLogger.error("LiveInteractiveDoreEngine " + "onLivePlayerError %s", errorMsg);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    AppLogger.info("LiveInteractiveDoreEngine " + "onLivePlayerError: already leave or " +
                            "destroy");
                    return;
                }
                if (tcpConnection != null) {
                    tcpConnection.stop();
                }
                if (mInteractiveInfo.mPullTypes.length == 0) {
                    return;
                }

                // With two or more pull types the first nonzero of the first two is used, for
                // example [0, 2] gives 2 and [1, 0] gives 1; a single entry is used as it is.
                if (mInteractiveInfo.mPullTypes.length > 1) {
                    startTcpAudience(mInteractiveInfo.mPullTypes[0] > 0 ? mInteractiveInfo.mPullTypes[0] :
                            mInteractiveInfo.mPullTypes[1]);
                } else {
                    startTcpAudience(mInteractiveInfo.mPullTypes[0]);
                }
            }
        });
    }

    @Override
    public void onLivePlayerStateChanged(final LiveInteractiveBasePlayer.PlayerStatusInternal playerStatus) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInteractiveInfo == null) {
                    AppLogger.info("LiveInteractiveDoreEngine " + "onLivePlayerStateChanged: " +
                            "already leave or destroy");
                    return;
                }
                // PREPARING is ignored.
                if (playerStatus == LiveInteractiveBasePlayer.PlayerStatusInternal.PREPARING) {

                } else if (playerStatus == LiveInteractiveBasePlayer.PlayerStatusInternal.PLAYING) {
                    // Only the transition into PLAYING is handled; repeated PLAYING callbacks are
                    // skipped until an interrupt or a new TCP start resets mInternalState.
                    if (mInternalState != LiveInteractiveConstant.PlayerStatus.STATE_NORMAL) {
                        AppLogger.info("LiveInteractiveDoreEngine " + "onLivePlayerStateChanged STATE_NORMAL");
                        mInternalState = LiveInteractiveConstant.PlayerStatus.STATE_NORMAL;
                        if (rtcListener != null) {
                            rtcListener.onPlayerStateChanged(mInternalState);
                        }

                        // TCP side of the race: if UDP already joined, the player is closed;
                        // otherwise the engine is closed and the real pull type is cached for both
                        // report events.
                        mTcpPullSuc = true;
                        if (mUdpPullSuc) {
                            AppLogger.info("InteractiveDoreEngine " + "now udp audience, close tcp");
                            closeTcp();
                        } else {
                            AppLogger.info("InteractiveDoreEngine " + "now tcp audience, close udp");
                            closeUdp();
                            //cache 上报
                            try {
                                JSONObject object = new JSONObject();
                                object.put("realPullType", InteractiveUtils.getRealPullType(mInteractiveInfo.mRealPullType));
                                RdsAgentUtils.getInstance().cacheParams("EVENT_AUDIO_INTERACTIVE_SERVER", object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //cache 上报
                            try {
                                JSONObject object = new JSONObject();
                                object.put("realPullType", InteractiveUtils.getRealPullType(mInteractiveInfo.mRealPullType));
                                RdsAgentUtils.getInstance().cacheParams("EVENT_AUDIO_INTERACTIVE_TCP", object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A pull type of 0 means UDP had already won, so the TCP play reports and
                        // the join notification below are skipped.
                        if (mInteractiveInfo.mRealPullType != 0) {
                            if (mFirstPlay) {
                                mFirstPlay = false;
                                mStartPlayBegin = System.currentTimeMillis();
                                long timeoutMs = 0;
                                if (mPullBegin != 0) {
                                    // With pull begin 1000, DNS begin 1300 and play 2500,
                                    // subTimeoutMs is 1500 and firstIpSubTimeMs is 1200.
                                    timeoutMs = mStartPlayBegin - mPullBegin;
                                }
                                String cdnIP = "none";
                                // If the player was closed because UDP won, the host stays "none".
                                if (tcpConnection != null) {
                                    String url = tcpConnection.getUrl();
                                    cdnIP = HttpDnsEngine.getInstance().getUrlHost(url);
                                    if (TextUtils.isEmpty(cdnIP)) {
                                        cdnIP = "none";
                                    }
                                }

                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("subTimeoutMs", timeoutMs);
                                    object.put("noPubDataInRoom", mInteractiveInfo.mNoPubDataInRoom);
                                    object.put("tcpPullInterval", mInteractiveInfo.mTcpPullInterval);
                                    object.put("pullType", mInteractiveInfo.mPullTypes);
                                    object.put("cdnNodeIP", cdnIP);
                                    // firstIpSubTimeMs is reported only when playback runs on the
                                    // first DNS host, because the DNS time refers to that host.
                                    if (mFirstDnsIP.compareTo(cdnIP) == 0) {
                                        object.put("firstIpSubTimeMs", (mStartPlayBegin - mDnsBegin) );
                                        object.put("firstNodeIP", mFirstDnsIP);
                                    }
                                    RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP",
                                            object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A later PLAYING after a counted interrupt adds the interrupted
                                // time, for example an interrupt at 20000 and play at 23500 add
                                // 3500 ms.
                                if (mPlayInterruptBegin != 0) {
                                    long s = System.currentTimeMillis() - mPlayInterruptBegin;
                                    mPlayInterruptDuration += s;
                                    mPlayInterruptBegin = 0;
                                }
                            }

                            if (rtcListener != null) {
                                // The TCP path reports the join with the configured uid, since no
                                // engine join callback occurs for it.
                                rtcListener.onJoinChannelSuccess(mInteractiveInfo.mUid);
                            }
                        }
                    }

                } else if (playerStatus == LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_UNDERRUN) {
                    // A stall is counted once per transition and only while a player exists whose
                    // isStarted() returns false.
                    if (mStatus != LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_UNDERRUN) {
                        AppLogger.info("LiveInteractiveDoreEngine " + "onLivePlayerStateChanged BUFFER_UNDERRUN");
                        mStatus = LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_UNDERRUN;
                        if (tcpConnection != null && !tcpConnection.isStarted()) {
                            mTcpStuckCnt += 1;
                            mStuckBegin = System.currentTimeMillis();
                        }
                    }
                } else if (playerStatus == LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_NORMAL) {
                    if (mStatus != LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_NORMAL) {
                        AppLogger.info("LiveInteractiveDoreEngine " + "onLivePlayerStateChanged BUFFER_NORMAL");
                        mStatus = LiveInteractiveBasePlayer.PlayerStatusInternal.BUFFER_NORMAL;
                        // A stall from 10000 to 10750 adds 750 ms; a BUFFER_NORMAL without a timed
                        // stall adds nothing.
                        if (mStuckBegin != 0) {
                            long s = System.currentTimeMillis() - mStuckBegin;
                            mStuckDuration += s;
                            mStuckBegin = 0;
                        }
                    }

                } else {
                    // Every other player status is treated as an interrupt and reported once until
                    // the next PLAYING.
                    if (mInternalState != LiveInteractiveConstant.PlayerStatus.STATE_INTERRUPT) {
                        AppLogger.info("LiveInteractiveDoreEngine " + "onLivePlayerStateChanged STATE_INTERRUPT");
                        mInternalState = LiveInteractiveConstant.PlayerStatus.STATE_INTERRUPT;
                        if (rtcListener != null) {
                            rtcListener.onPlayerStateChanged(mInternalState);
                        }

                        // Interrupts are counted only after the first play, so failures before
                        // playback begins are not added to the interrupt totals.
                        if (!mFirstPlay && tcpConnection != null && !tcpConnection.isStarted()) {
                            mTcpInterruptCnt += 1;
                            mPlayInterruptBegin = System.currentTimeMillis();
                        }
                        try {
                            JSONObject object = new JSONObject();
                            object.put("interruptEvent", "state: " + playerStatus);
                            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER",
                                    object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLocalAudioStats(final LocalAudioStats stats) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onLocalAudioStats(stats);
                }
            }
        });
    }

    @Override
    public void onNullStream(String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    // A null stream is reported to the listener as error 4000.
                    rtcListener.onError(4000);
                }
            }
        });
    }

    @Override
    public void onOtherJoinChannelSuccess(final long uid, final String channelId) {
        AppLogger.info("InteractiveDoreEngine " + "onOtherJoinChannelSuccess uid = %d", uid);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onUserJoined(uid);
                }
            }
        });
    }

    @Override
    public void onOtherUserOffline(final long uid, final String channelId) {
        AppLogger.info("InteractiveDoreEngine " + "onOtherUserOffline uid = %d", uid);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onUserOffline(uid);
                }
            }
        });
    }

    @Override
    public void onRPSAddFailure() {
        AppLogger.info("LiveInteractiveDoreEngine " + "onRPSAddFailure");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    // A failure to add the push stream is reported as error 8000.
                    rtcListener.onError(8000);
                }
            }
        });
    }

    @Override
    public void onRPSAddSuccess() {
        AppLogger.info("LiveInteractiveDoreEngine " + "onRPSAddSuccess");

    }

    @Override
    public void onRPSError(final int code) {
        AppLogger.info("LiveInteractiveDoreEngine " + "onRPSRemoveSuccess");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    // Push error 400 becomes 8001 and 401 becomes 8002; any other code is not
                    // forwarded.
                    if (code == 400) {
                        rtcListener.onError(8001);
                    } else if (code == 401) {
                        rtcListener.onError(8002);
                    }
                }
            }
        });
    }

    @Override
    public void onRPSRemoveSuccess() {
        AppLogger.info("LiveInteractiveDoreEngine " + "onRPSRemoveSuccess");

    }

    /**
     * Only a report event is posted, on the calling thread; the listener is not told.
     */
    @Override
    public void onRecordPermissionProhibited() {
        AppLogger.info("LiveInteractiveDoreEngine " + "onRecordPermissionProhibited");
        try {
            JSONObject object = new JSONObject();
            object.put("errMsg", "record permission prohibited");
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER",
                    object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRecvSideInfo(final byte[] data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once UDP has won, side info is parsed like handleJsonSync, but states are
                // delivered at once with no cache delay, and any exception ends the parse while
                // the states collected so far are still delivered.
                if (mInteractiveInfo != null && mUdpPullSuc) {
                    // udp推拉流
                    final List<SpeakerState> speakerStates = new ArrayList<>();
                    String jsonNotify = new String(data);
                    try {
                        JSONObject object = new JSONObject(jsonNotify);
                        String ver = object.optString("ver");
                        JSONArray array = object.optJSONArray("sci");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = array.getJSONObject(i);
                            long uid = obj.optLong("uid");
                            if (obj.has("vol")) {
                                long vol = obj.optLong("vol");
                                SpeakerState speaker = new SpeakerState();
                                speaker.uid = uid;
                                speaker.state = vol > 45 ? 1 : 0;
                                speakerStates.add(speaker);
                            }
                            if (obj.has("ext")) {
                                String ext = obj.optString("ext");
                                if (!TextUtils.isEmpty(ext) && rtcListener != null) {
                                    rtcListener.onReceiveSyncInfo(ext.getBytes());
                                }
                            }
                            if (obj.has("net")) {
                                String net = obj.optString("net");
                                if (!TextUtils.isEmpty(net) && rtcListener != null) {
                                    IRtcEngineListener.RemoteAudioStats stats = new IRtcEngineListener.RemoteAudioStats();
                                    stats.quality = Integer.valueOf(net);
                                    stats.uid = uid;
                                    rtcListener.onRemoteAudioStats(stats);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (speakerStates.size() > 0) {
                        if (rtcListener != null) {
                            rtcListener.onSpeakingStates(speakerStates);
                        }
                    }
                } else {
                    // tcp推拉流
                    if (rtcListener != null) {
                        rtcListener.onReceiveSyncInfo(data);
                    }
                }
            }
        });
    }

    @Override
    public void onRecvSideInfoDelay(int delayInms) {
        // doNothing
    }

    @Override
    public void onRejoinChannelSuccess(long channelId) {
        // doNothing
    }

    @Override
    public void onRemoteAudioStats(final RemoteAudioStats stats) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcListener != null) {
                    rtcListener.onRemoteAudioStats(stats);
                }
            }
        });
    }

    @Override
    public void onRenderVolumeWave(int volume) {
        // doNothing
    }

    @Override
    public void onStreamidUpdate(String msg) {
        //  doNothing
    }

    @Override
    public void onUserMuteAudio(long uid, String streamId, boolean mute) {
        // doNothing
    }

    @Override
    public void onNetworkQuality(long userId, String streamId, int txQuality, int rxQuality) {
        //doNothing
    }
}
