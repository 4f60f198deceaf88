/*
 * Runs one shared audio RTC engine that turns app calls into server requests and media setup, and
 * turns server and media callbacks back into app events. Most public calls check that create has
 * run and then post their work to a private engine thread; app callbacks are posted to the main
 * thread. Joining a channel asks the rtc manager for signal and stun addresses,
 * handleDispatchResponse turns the reply into signalUrl and turnUrl, and the join then goes
 * through a local offer for role 2 or a direct signal join for other roles. A non-null channelInfo
 * marks an active channel, and most posted tasks return early once it is cleared. Failed
 * connections go through retryConnect, which the connecting flag keeps to one attempt at a time.
 */
package com.dorvinia.lizhifm.dore;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dorvinia.lizhifm.dore.internal.AudioEncoderConfig;
import com.dorvinia.lizhifm.dore.internal.ChannelInfo;
import com.dorvinia.lizhifm.dore.internal.PcEventInterface;
import com.dorvinia.lizhifm.dore.internal.PeerState;
import com.dorvinia.lizhifm.dore.internal.RtcPcChannel;
import com.dorvinia.lizhifm.dore.internal.RtcSignalChannel;
import com.dorvinia.lizhifm.dore.internal.RtmpStreamConfig;
import com.dorvinia.lizhifm.dore.internal.SignalEventInterface;
import com.dorvinia.lizhifm.dore.utilities.DeviceUtil;
import com.dorvinia.lizhifm.dore.utilities.DispatchServer;
import com.dorvinia.lizhifm.dore.utilities.EventReporter;
import com.dorvinia.lizhifm.dore.utilities.FileLogger;
import com.dorvinia.lizhifm.dore.utilities.RtcAudioManager;
import com.dorvinia.lizhifm.rds.RdsParam;
import com.dorvinia.lizhifm.sdk.platformtools.MainHandler;
import com.dorvinia.lizhifm.sdk.platformtools.NetworkTypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.LzAudioProcessingFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * The engine is its own listener for the signal channel, the peer connection channel, the audio
 * manager and the dispatch server, so every lower-layer callback lands on this one instance and
 * shares its fields.
 */
public class LizhiRtcEngineImpl implements PcEventInterface, SignalEventInterface, RtcAudioManager.AudioManagerEvents, IRtcEngineInterface, DispatchServer.IRtcRequestListener {
    private static final String TAG = "LizhiRtcEngineImpl";
    // Local context of activity or service.
    private Context context = null;
    // Local handler thread used to post messages to desired thread.
    private Handler handler;
    // Handler HandlerThread
    private HandlerThread handlerThread;
    // App Id passed when the engine is created.
    private static String appId = null;
    /**
     * Holds ICE candidates reported with uid 0, before the publisher's room id is known.
     * onPublisherRemoteJsep sends them to that room. A null entry marks the end of gathering and
     * is sent as a completion message. The queue is cleared when a retry sequence starts and on
     * leave.
     */
    Queue<IceCandidate> pendingCandidates = new LinkedList<>();
    // Production rtc manager address list.
    private final String[] prodDispatchAddrs = new String[]{
            "https://rtc.example",
            "http://203.0.113.11:8181"
    };

    // Pre rtc manager address list.
    private final String[] preDispatchAddrs = new String[]{
            "https://rtcpre.example",
            "http://203.0.113.10:8181"
    };

    // Current rtc manager address list.
    private String[] currentDispatchAddrs = prodDispatchAddrs;
    // Current rtc manager address list.
    private ArrayList<String> dispatchAddrs;
    // Current used signal url or turn url.
    private String signalUrl = "";
    /**
     * Built as "turn:ip:port" from a dispatch reply, or set directly by setParameters with useIP;
     * an empty value means no turn server is known yet.
     */
    private String turnUrl = "";
    // Use secure connection for websocket.
    private boolean useSsl = true;
    /**
     * 0 selects websocket signalling with signalServerPort and reports the signal type
     * "websocket". Any other value uses quicServerPort and reports "quiche". It is set by the
     * presence of enableQuiche in a dispatch reply, or by setParameters useQuic.
     */
    private int quicMode = 0;
    // Dispatch mode sent with the channel info.
    private int dispatchMode = 1;
    // Whether to use direct address.
    private boolean useDirectUrl = false;
    // RTC manager response info
    private String signalServerIp = "";
    /**
     * These keep the values from the last dispatch reply that had all four signal and stun parts,
     * so a later incomplete reply can still reuse them.
     */
    private String signalServerPort = "";
    /**
     * Used in place of signalServerPort when quicMode is above 0.
     */
    private String quicServerPort = "";
    private String stunServerIp = "";
    private String stunServerPort = "";
    // Information about local signaling channel.
    private ChannelInfo channelInfo;
    // Role of current client.
    private int clientRole = 2;

    // use sdk normal mode
    private boolean useNormalMode = false;
    // base interval of the volume timer in seconds
    private long volumeIntervalSec = 1;
    // period of the stats report timer in seconds
    private long reportPeriodSec = 2;
    // enable volume detection
    private boolean volumeEnabled = false;
    // whether retry connect if disconnected
    private boolean shouldReconnect = false;
    // whether joined channel successfully
    private boolean joinedChannel = false;
    // timestamp when the current connect attempt started
    private long joinStartMs = 0;
    // timestamp when the signal was first connected
    private long firstSignalMs = 0;
    // timestamp when join channel
    private long joinTimeMs = 0;
    // true until the first local join succeeds
    private boolean reconnecting = false;
    // first signal flag
    private boolean firstSignal = true;
    // current network type
    private String networkType = "";
    // set when signal warning 2003 is received
    private boolean signalPaused = false;
    // waiting for the first publish success
    private boolean publishPending = false;
    // waiting for the first received packet
    private boolean subPending = false;
    // elapsed time from join to the first publish success
    private long pubElapsedMs = 0;
    // elapsed time from join to the first received packet
    private long subElapsedMs = 0;
    // whether the noise factor of a mute before publishing was reported
    private boolean noiseReported = false;
    // the joined room has no publisher
    private int noPubDataInRoom = 0;
    // report remote transport delay and audio volume for each 30 seconds
    private int volumeReportCount = 30;
    // silent time if volume detection is disabled
    private int silentLimit = 180;
    // volume detected counter
    private int volumeCounter = 0;
    // accumulated remote transport delay
    private long volumeSum = 0;
    // max transport delay recorded
    private long maxDelay = 0;
    // max volume detected
    private int maxVolume = 0;
    // audio mode
    private int audioMode = 1;
    // audio delay in ms
    private int delayMs = 150;
    // mic gain
    private float gain = 7;
    // 1 for hardware aec used, 0 for software aec
    private int enableHwAec = 1;
    // 1 for soft aec used, 0 for disabled
    private int enableSoftAec = 1;
    // audio source, 0 for the default source
    private int source = 1;
    // transient option from the device config
    private int transientMode = 0;
    // aec level
    private int aecLevel = 1;
    // playout gain
    private float playoutGain = 1.0f;
    // 1 for headset audio optimization enabled
    private int headsetOptimize = 1;
    // 1 for noise suppression enabled
    private int enableNs = 1;
    // aec flag
    private boolean aecEnabled = true;
    // ns flag
    private boolean nsEnabled = true;
    // drc flag
    private boolean drcEnabled = true;
    // resample flag
    private boolean doOutResample = true;
    // jitter buffer min
    private int jbMinMs = 100;
    // jitter buffer max
    private int jbMaxMs = 160;
    // raw record/play audio frame observer
    private LzAudioProcessingFactory.AudioFrameObserver frameObserver;
    // accumulated dispatch time while reconnecting
    private long totalDispatchMs = 0;
    // timestamps when the dispatch request started and ended
    private long dispatchStartMs = 0;
    private long dispatchEndMs = 0;
    /**
     * Counts how many times retryConnect went back to the rtc manager. A non-zero value, like
     * reconnectCount, gives later attempts a 300 ms delay. It is reset on local join success and
     * on leave.
     */
    private int failConnectCount = 0;
    /**
     * Counts retries against the current signal server. onLocalDescription sends rejoin instead of
     * join while it is non-zero. onSignalConnected resets it to 0.
     */
    private int reconnectCount = 0;
    /**
     * Length of the window in which retries stay on the same signal server before the rtc manager
     * is asked again. A dispatch reply's tryConnectTimesPerJIP above 300 replaces it.
     */
    private int dispatchTimeoutMs = 800;
    /**
     * Start of the current same-server retry window; 0 means no window is open.
     */
    private long retryStartMs = 0;
    /**
     * Set by retryConnect so that a second overlapping retry returns at once. It is cleared when
     * the signal connects or fails, when a dispatch request finishes or fails, and on leave.
     */
    private Boolean connecting = false;
    // signalling connecting timeout
    private boolean connectTimeoutSent = false;
    /**
     * Set when a retry sequence starts with both counters at zero. It drives the 10 s
     * onConnectionLost check and the reconnectTimeOutMs report.
     */
    private long reconnectStartMs;
    /**
     * Time of the first join request of a session; onSignalConnected and onSignalError measure
     * diffMs from it.
     */
    private long joinReqMs = 0;
    /**
     * Also set by onSignalError, so diffMs there is computed the same way.
     */
    private long signalConnectedMs = 0;
    /**
     * Sums connect times across attempts before the first connection, is reported as
     * totalTimeoutMs, and is reset after each onSignalConnected.
     */
    private long totalReconnectMs = 0;
    /**
     * True from joinChannel until the first onSignalConnected; it selects the first-join fields in
     * the connect and websocket reports.
     */
    boolean firstJoin = false;
    /**
     * One-shot flag so that the firstJoinEvent websocket report and joinReqMs are set only on the
     * first join request of a session.
     */
    boolean firstJoinPending = false;
    /**
     * True when a retry sequence starts after a successful join; onSignalConnected reports the
     * reconnect time once and clears it.
     */
    boolean reconnectPending = false;

    // Dispatch Rtc server.
    private DispatchServer dispatchServer;
    // Signal communication channel.
    private RtcSignalChannel signalChannel;
    // WebRTC media engine.
    private RtcPcChannel mediaEngine;
    // Event handler.
    ILizhiRtcEventHandler eventHandler;
    /**
     * Created on the main thread by initEngine and may be null until that post runs or if creation
     * failed. Calls on it are wrapped in null checks or try/catch.
     */
    RtcAudioManager audioManager;
    /**
     * Last RTMP push settings. onJoinSuccess pushes them again after every local join except the
     * first, so a reconnect resumes the RTMP stream.
     */
    private RtmpStreamConfig pushConfig;
    // Timer used by rtc engine.
    private Timer reportTimer;
    /**
     * Runs both the volume stats task from startTimers and the volume indication task from
     * enableAudioVolumeIndication.
     */
    private Timer timer;
    // Listener for audio volume indication.
    private TimerTask volumeTask;
    // local cache for audio encoding config
    private AudioEncoderConfig audioConfig;
    // Rtc service version.
    private static final String VERSION = "1.3.18";

    /**
     * Tracks one remote subscriber, keyed by its room id in remoteUsers.
     * subscriberHandleRemoteJsep creates it with joinTimeMs, onJoinSuccess fills joinSuccessMs to
     * get the join delay, and onLeaving removes it.
     */
    class RemoteUserState {
        long uid;
        long joinTimeMs;
        long joinSuccessMs;
    }

    /**
     * Hands the engine to a task posted from inside a timer task.
     */
    static class EngineEventHolder {
        final LizhiRtcEngineImpl engine;

        EngineEventHolder(LizhiRtcEngineImpl engine) {
            this.engine = engine;
        }
    }

    // remote user states
    private ConcurrentHashMap<Long, RemoteUserState> remoteUsers;
    // file logger
    private FileLogger fileLogger;

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, once, under class
     * initialisation locking.
     */
    private static class SingletonHolder {
        private static final LizhiRtcEngineImpl INSTANCE = new LizhiRtcEngineImpl();
    }

    /**
     * Does nothing; the handler, timers and channels are only built by initEngine, so they stay
     * null until create runs.
     */
    private LizhiRtcEngineImpl() {
    }

    /**
     * Returns the same instance before and after create or destroy; callers still need create
     * before the engine thread exists.
     */
    public static LizhiRtcEngineImpl getInstance() {
        return LizhiRtcEngineImpl.SingletonHolder.INSTANCE;
    }

    /**
     * Quit all sub-threads/runnable.
     */
    public static void destroy() {
        LizhiRtcEngineImpl.getInstance().doDestroy();
    }

    /**
     * return current App Id.
     * @return App Id
     */
    public static String getAppId() {
        // The static field is written by initEngine through this.appId and cleared by doDestroy.
        return LizhiRtcEngineImpl.appId;
    }

    /**
     * return current version.
     * @return version
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Runs one step of reconnection and is called after signal errors, ICE failure, failed
     * dispatch and an empty room. It returns at once if an attempt is in progress or leaving has
     * turned reconnection off. The first step of a sequence tears down the signal and peer
     * connection and warns the app with 2002. Each step then schedules one attempt on the engine
     * thread, either against the known signal server or back to the rtc manager.
     */
    private void retryConnect() {
        Logging.i(TAG, "retryToConnect");
        // Check-and-set of connecting under one lock, so two callbacks racing here cannot both
        // start an attempt.
        synchronized (this) {
            if (connecting) {
                return;
            } else {
                connecting = true;
            }
            if (!shouldReconnect) {
                Logging.d(TAG, "stop to try to reconnect !!!");
                connecting = false;
                return;
            }
        }
        // Every early return must clear connecting; otherwise every later retry would stop at the
        // first check.
        if (signalChannel == null || mediaEngine == null) {
            synchronized (this) {
                connecting = false;
            }
            return;
        }
        // joinStartMs is restarted on each attempt, so the elapsed time in onJoinChannelSuccess
        // measures only the last attempt. Both counters at zero means this is the first step of a
        // new sequence.
        joinStartMs = System.currentTimeMillis();
        // if disconnected, send connecting dore event
        if (reconnectCount == 0 && failConnectCount == 0) {
            reconnectStartMs = System.currentTimeMillis();
            // Only a sequence that starts after a successful join counts as a reconnect.
            // reconnectPending lets onSignalConnected report how long the reconnect took.
            if (joinedChannel) {
                try {
                    reconnectPending = true;
                    RdsParam params = RdsParam.create("janusIP", signalUrl);
                    params.put("reconnectTrigger", "trigger");
                    EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            connectTimeoutSent = false;
            // Marking the channel as not joined makes the volume timer reset its sums instead of
            // collecting stats while reconnecting.
            joinedChannel = false;
            if (signalChannel != null) {
                signalChannel.disconnect();
            }
            // Candidates from the closed peer connection must not be sent to the next room.
            pendingCandidates.clear();
            // leaveChannel passes true here instead of false.
            mediaEngine.closeAndReset(false);
            MainHandler.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (eventHandler != null) {
                            eventHandler.onWarning(2002, "connection interrupt");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // onSignalWarning sets signalPaused on warning 2003. While it is set, no attempt is
        // scheduled, and only the next joinChannel clears it.
        if (signalPaused) {
            synchronized (this) {
                connecting = false;
            }
            return;
        }
        // About 10s, send timeout to upper layer
        long currentMs = System.currentTimeMillis();
        // Example: reconnectStartMs 1,000 and now 11,500 gives 10,500 > 10,000, so
        // onConnectionLost is posted once. connectTimeoutSent stays true until the next sequence
        // start. Nothing is reported while no signal url was ever known.
        if (!signalUrl.isEmpty() && !connectTimeoutSent) {
            if (currentMs - reconnectStartMs > 10000) {
                Logging.i(TAG, "Fail to join channel and keep trying to connect the rtc server");
                MainHandler.mainHandler.post(() -> {
                    try {
                        if (eventHandler != null) {
                            eventHandler.onConnectionLost();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                connectTimeoutSent = true;
            }
        }
        // try to request rtc server
        long delayMs = 0;
        // The first attempt of a sequence runs at once; each later one waits a fixed 300 ms.
        if (failConnectCount == 0 && reconnectCount == 0) {
            delayMs = 0;
        } else {
            delayMs = 300;
        }
        // The attempt runs on the engine thread, so it is ordered with the other posted channel
        // tasks.
        handler.postDelayed(() -> {
            if (channelInfo == null) {
                return;
            }
            signalChannel.setUseSsl(useSsl);
            // retry the current signal server until dispatchTimeoutMs has elapsed, then ask the rtc manager again
            boolean retrySignalServer = true;
            // Same-server window, with dispatchTimeoutMs 800: the first run opens it at t and
            // retries the server. A run at t+300 retries again. A run at t+900 (900 ≥ 800) closes
            // the window and goes back to the rtc manager.
            if (retryStartMs == 0) {
                retrySignalServer = true;
                retryStartMs = System.currentTimeMillis();
            } else {
                long elapsedMs = System.currentTimeMillis() - retryStartMs;
                if (elapsedMs >= dispatchTimeoutMs) {
                    retrySignalServer = false;
                    retryStartMs = 0;
                } else {
                    retrySignalServer = true;
                }
            }
            // With a direct url the known server is always retried and the rtc manager is never
            // asked.
            if (!signalUrl.isEmpty() && (useDirectUrl || retrySignalServer)) {
                Logging.i(TAG, "reconnect to rtc server " + signalUrl);
                // Role 2 needs a fresh offer first, and onLocalDescription then sends the rejoin.
                // reconnectCount is raised right after posting, so by then it is non-zero and
                // selects rejoin.
                if (clientRole == 2) {
                    joinRtcServer();
                } else {
                    joinSignal(true);
                }
                // A raised count also makes the next step wait 300 ms and keeps the counter path
                // away from the first-step teardown.
                reconnectCount++;
            } else {
                Logging.i(TAG, "reconnect to rtc manager");
                // The reply comes back through onRequestSuccess or onRequestFailure, which
                // continue or retry.
                failConnectCount++;
                requestRtcServer(channelInfo);
                retryStartMs = 0;
            }
        }, delayMs);
    }

    /**
     * Switches between MODE_NORMAL and MODE_IN_COMMUNICATION, and does nothing when no channel is
     * active. The system audio mode is set on the main thread, while the status report and the
     * media engine's record mode are set on the engine thread with the same constant.
     */
    private void setAudioMode(boolean isNormalMode) {
        Logging.i(TAG, "setTrackAndRecordMode " + (isNormalMode ? "MODE_NORMAL" : "MODE_IN_COMMUNICATION"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                MainHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (audioManager == null) {
                            return;
                        }
                        try {
                            audioManager.setMode(isNormalMode ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    RdsParam params = RdsParam.create("rtcInfo", "mode changed: " + (isNormalMode ? "NORMAL" : "COMMUNICATION"));
                    EventReporter.report("EVENT_AUDIO_RTC_STATUS", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaEngine.setRecordMode(isNormalMode ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            }
        });
    }

    /**
     * periodically check.
     */
    private void startTimers() {
        // With volumeIntervalSec 1, the first run is after 30 s and later runs come every 1 s.
        // Stats are collected only while joined and not reconnecting. Otherwise the sums are
        // reset, so a window never spans a reconnect. These tasks run on the Timer thread, not the
        // engine thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (joinedChannel && !connecting) {
                    updateVolumeStats();
                    reportNetworkType();
                } else {
                    volumeCounter = 0;
                    maxDelay = 0;
                    volumeSum = 0;
                }
            }
        }, volumeIntervalSec * 30 * 1000, volumeIntervalSec * 1000);
        // First run after volumeIntervalSec (1 s), then every reportPeriodSec (2 s). It polls
        // media stats tagged with the current signal url, and only while a channel is active.
        reportTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                try {
                    if (mediaEngine != null) {
                        mediaEngine.pollStats(signalUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, volumeIntervalSec * 1000, reportPeriodSec * 1000);
    }

    /**
     * Stop all timers.
     */
    private void stopTimers() {
        // cancel drops every task on each timer, including the volume indication task. A cancelled
        // Timer cannot be reused, so the fields are nulled, and enableAudioVolumeIndication then
        // skips scheduling.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer = null;
        }
    }

    /**
     * Release resources.
     */
    private void releaseResources() {
        // Clears flags and timers first so that callbacks and timer ticks stop driving new work.
        // The signal and media channels are torn down on the engine thread and the audio manager
        // on the main thread. quitSafely still runs the teardown posted just before it.
        Logging.i(TAG, "destroy");
        joinedChannel = false;
        shouldReconnect = false;
        // Main-thread callbacks already queued then find a null handler and do nothing.
        eventHandler = null;
        pushConfig = null;
        stopTimers();
        handler.post(() -> {
            if (signalChannel != null) {
                signalChannel.release();
                signalChannel= null;
            }
            if (mediaEngine != null) {
                mediaEngine.destroy();
                mediaEngine = null;
            }
            Logging.e(TAG, "leaveChannelmpf stopInternal");
            channelInfo = null;
        });
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (audioManager != null) {
                        audioManager.stop();
                        audioManager = null;
                    }
                } catch (Exception e) {
                    Logging.e(TAG, e.toString());
                }
            }
        });
        // Closed here on the calling thread, not on the engine thread.
        if (fileLogger != null) {
            fileLogger.close();
            fileLogger = null;
        }
        handlerThread.quitSafely();
    }

    /**
     * Execute update for transport delay and audio volume.
     */
    private void updateVolumeStats() {
        // Called once per volume timer tick while joined. When volume detection is on, it keeps
        // the maximum delay and volume over a window of volumeReportCount ticks. It then reports
        // maxVolume, posts the transport delay to the app and resets the window. When detection is
        // off, it only counts ticks and wraps at silentLimit.
        volumeCounter++;
        if (volumeEnabled) {
            char[] info = new char[2];
            int volume = 0;
            if (null != mediaEngine) {
                volume = mediaEngine.getAudioLevel();
            }
            final long delay = info[0];
            final long jitter = info[1];
            if (delay > maxDelay) {
                maxDelay = delay;
            }
            if (volume > maxVolume) {
                maxVolume = volume;
            }
            volumeSum += delay;
            // Example: with 1 s ticks and volumeReportCount 30, the report and reset happen every
            // 30 s.
            if (volumeCounter == volumeReportCount) {
                try {
                    RdsParam params = RdsParam.create("janusIP", signalUrl);
                    params.put("maxVolume", maxVolume);
                    EventReporter.report("EVENT_AUDIO_RTC_STATUS", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // report transport delay
                            if (eventHandler != null) {
                                eventHandler.onReceiveTransportDelay(delay, jitter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                volumeCounter = 0;
                volumeSum = 0;
                maxDelay = 0;
                maxVolume = 0;
            }
        } else {
            // Example: with detection off, the counter climbs to silentLimit (180) and returns to
            // 0.
            if (volumeCounter == silentLimit) {
                volumeCounter = 0;
            }
        }
    }

    /**
     * Reports the network type only when it changes. joinChannel sets the starting type, so the
     * first tick does not report an unchanged network.
     */
    private void reportNetworkType() {
        final String newNetworkType = NetworkTypeUtils.getNetworkType();
        if (networkType.equals(newNetworkType)) {
            return;
        } else {
            networkType = newNetworkType;
        }
        try {
            RdsParam params = RdsParam.create("network", newNetworkType);
            EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without side effects if a context is already set, so a second create before
     * destroy fails. The engine thread is started before anything can post to it. The audio
     * manager is created later on the main thread and may be null at first. Both timers start
     * here, and the dispatch list starts as the production list.
     */
    private boolean initEngine(Context context, String appId, ILizhiRtcEventHandler eventHandler) {
        if (isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine already init");
            return false;
        }
        // 128000 is the starting bitrate, "opus" the codec and 48000 the sample rate. A dispatch
        // reply's audioBitRate can later replace the bitrate.
        audioConfig = new AudioEncoderConfig(128000, "opus", 0, 48000, false, false,
        false, true, true, false, "", false, 0);
        // Only keep a reference to the application context.
        this.context = context;
        // appId is static, so this write is seen by getAppId and by every ChannelInfo built in
        // joinChannel.
        this.appId = appId;
        this.eventHandler = eventHandler;
        // Create the thread for tasks that do not hog the UI thread.
        handlerThread = new HandlerThread("LizhiRtcEngine");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Construct objects

        remoteUsers = new ConcurrentHashMap<Long, RemoteUserState>();
        timer = new Timer();
        reportTimer = new Timer();
        signalChannel = new RtcSignalChannel(this);
        fileLogger = new FileLogger();
        // disable aecdump default
        audioConfig.setAecDump(false);
        // The media engine reads audioConfig, so aecdump is turned off in the config before it is
        // built.
        mediaEngine = new RtcPcChannel(this.context, audioConfig, this);
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    audioManager = RtcAudioManager.create(LizhiRtcEngineImpl.this.context);
                } catch (Exception e) {
                    audioManager = null;
                    Logging.e(TAG, "fail to create RtcAudioManager");
                }
            }
        });
        // Kept across destroy and create; it is only built when missing.
        if (dispatchServer == null) {
            dispatchServer = new DispatchServer();
        }
        pushConfig = new RtmpStreamConfig();
        // start report timer
        startTimers();
        // init event reporter
        EventReporter.init(this.context, 0, null);
        EventReporter.setSdkVersion(getVersion());
        EventReporter.setAppId(getAppId());
        EventReporter.setClientRole(getClientRoleName());

        // init dispatch public addr
        dispatchAddrs = new ArrayList<>();
        // setDispatchAddress or setParameters DispatchEnv can later replace this list.
        for (String addr : prodDispatchAddrs) {
            dispatchAddrs.add(addr);
        }
        return true;
    }

    /**
     * Audience path: sets signal mode 3 and the turn server, then joins the signal server directly
     * without an offer. retry selects rejoin. A first join also records joinReqMs and sends the
     * one-shot firstJoinEvent report.
     */
    private void joinSignal(boolean retry) {
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            // Use STUN/TURN servers.
            mediaEngine.setTurnServer(turnUrl, signalUrl);
            // Join signal server.
            signalChannel.setSignalMode(3);
            // Retries come from retryConnect with true; joinChannel and a dispatch reply pass
            // false.
            if (retry) {
                signalChannel.rejoin(channelInfo.channelId, channelInfo.clientInfo, channelInfo.uid, signalUrl);
            } else {
                if (firstJoinPending) {
                    firstJoinPending = false;
                    joinReqMs = System.currentTimeMillis();
                    try {
                        RdsParam params = RdsParam.create("firstJoinEvent", 1);
                        params.put("janusIP", signalUrl);
                        params.put("signalType", getSignalType());
                        EventReporter.report("EVENT_AUDIO_RTC_WEBSOCKET", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                signalChannel.join(channelInfo.channelId, channelInfo.clientInfo, channelInfo.uid, signalUrl);
            }
        });
    }


    /**
     * Publisher path: sets signal mode 2 and the turn server, then starts the offer. The signal
     * join itself happens later in onLocalDescription.
     */
    private void joinRtcServer() {
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            signalChannel.setSignalMode(2);
            // Use STUN/TURN servers.
            mediaEngine.setTurnServer(turnUrl, signalUrl);
            // Create offer.
            mediaEngine.doPublisherJoin();
        });
    }

    /**
     * setClientRole accepts only 2 or 3, so any role other than 2 is named audience.
     */
    private String getClientRoleName() {
        return clientRole == 2 ?
                "broadcaster" : "audience";
    }

    private String getSignalType() {
        return quicMode == 0 ? "websocket" : "quiche";
    }

    /**
     * Returns whether or not the instance of the rtc engine has already been initialized.
     */
    private boolean isInitialized() {
        // doDestroy clears context first, so later API calls return -10 and create can run again.
        return context != null;
    }

    /**
     * Create a new instance of LizhiRtcEngine
     * @param context The context of Android Activity
     * @param appId The App Id
     * @param eventHandler The event handler for the rtc engine instance
     * @return Return null if fail to create engine.
     */
    public static LizhiRtcEngineImpl create(Context context, String appId, ILizhiRtcEventHandler eventHandler) {
        // Passes the application context so the long-lived singleton does not hold an activity. It
        // returns null if the engine is already initialised.
        if (LizhiRtcEngineImpl.getInstance().initEngine(context.getApplicationContext(), appId, eventHandler)) {
            return LizhiRtcEngineImpl.getInstance();
        }
        return null;
    }

    /**
     * Applies one rtc manager reply on the engine thread. It sets transport options and timeouts,
     * then codec and device settings, then builds signalUrl and turnUrl and starts the join. A
     * reply marked NotSupported ends the attempt with onError(5). A reply missing any of the
     * signal or stun ip and port keeps the previous server if one is known, and otherwise starts
     * another retry. A JSON parse failure is handled as a failed request: connecting is cleared
     * and another retry starts.
     */
    private void handleDispatchResponse(String host, final String result) {
        try {
            // True when a signal url is already known, that is, on a reconnect. Reports write its
            // inverse, so firstJoinRequest is 1 only for the first request of a session.
            boolean firstJoinRequest = !signalUrl.isEmpty();
            dispatchEndMs = System.currentTimeMillis();
            // Time since requestRtcServer set dispatchStartMs.
            long diffMs = dispatchEndMs - dispatchStartMs;
            // Only time spent before any server is known adds up. It is reported as totalTimeoutMs
            // on success and reset in the finally block.
            if (!firstJoinRequest) {
                totalDispatchMs += diffMs;
            }
            JSONObject json = new JSONObject(result);
            final String _signalServerIp = json.optString("signalServerIp");
            final String _signalServerPort = json.optString("signalServerPort");
            final String _quicServerPort = json.optString("quicheServerPort");
            final String _stunServerIp = json.optString("stunServerIp");
            final String _stunServerPort = json.optString("stunServerPort");
            final JSONObject device = json.optJSONObject("device");
            final String compatible = json.optString("sdkCompatible");
            final String tryConnectTimesPerJIP = json.optString("tryConnectTimesPerJIP");
            // dontConnectViaTcp
            boolean _dontConnectViaTcp = false;
            // disableIceDtls 1 sets one flag that is passed to both the media engine's encryption
            // switch and the signal channel's ICE/DTLS switch.
            int disableIceDtls = json.optInt("disableIceDtls", 0);
            if (disableIceDtls == 1) {
               _dontConnectViaTcp = true;
            }
            // turn传输协议
            int transportPolicy = json.optInt("transportPolicy", 1);
            Logging.i(TAG, "disableIceDtls = " + _dontConnectViaTcp);
            Logging.i(TAG, "transportPolicy = " + transportPolicy);
            // The presence of enableQuiche, whatever its value, turns quic mode on; a reply
            // without it turns quic mode off.
            if (json.has("enableQuiche")) {
                quicMode = 1;
            } else {
                quicMode = 0;
            }
            if (mediaEngine != null) {
                mediaEngine.setDisableEncryption(_dontConnectViaTcp);
            }
            // Only transport policies 0 to 3 are applied; other values leave the media engine's
            // policy unchanged.
            if (mediaEngine != null && transportPolicy <= 3
                    && transportPolicy >= 0) {
                mediaEngine.setTransportPolicy(transportPolicy);
            }
            if (signalChannel != null) {
                signalChannel.setDisableIceDtls(_dontConnectViaTcp);
                signalChannel.setQuicMode(quicMode);
            }

            if (!tryConnectTimesPerJIP.isEmpty()) {
                try {
                    // Read as milliseconds. Example: "1500" sets a 1500 ms window, while "300",
                    // "200" or non-numeric text keeps the previous value.
                    int tempTimeout = Integer.parseInt(tryConnectTimesPerJIP);
                    if (tempTimeout > 300) {
                        // unit: milliseconds
                        dispatchTimeoutMs = tempTimeout;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // A NotSupported reply ends the join: it is reported, the app gets onError(5),
            // connecting is cleared, and no retry starts.
            if (compatible.compareTo("NotSupported") == 0) {
                Logging.e(TAG, "SDK version is not support, current version is " + VERSION);
                try {
                    RdsParam params = RdsParam.create("dispatchAddr", host);
                    params.put("timeoutMs", diffMs);
                    params.put("errMsg", "SDK version is not support, current version is " + VERSION);
                    params.put("result", 0);
                    params.put("firstJoinRequest", (firstJoinRequest ? 0 : 1));
                    params.put("mode", channelInfo.mode);
                    EventReporter.report("EVENT_AUDIO_RTC_DISPATCH", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (eventHandler != null) {
                                eventHandler.onError(5, "sdk is not support");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                synchronized (this) {
                    connecting = false;
                }
                return;
            }
            // dispatch successfully
            if (!_signalServerIp.isEmpty() && !_signalServerPort.isEmpty()
                    && !_stunServerIp.isEmpty() && !_stunServerPort.isEmpty()) {
                // A server is taken only when all four of signal ip, signal port, stun ip and stun
                // port are present; the quic port is copied as given, even if empty.
                signalServerIp = _signalServerIp;
                signalServerPort = _signalServerPort;
                quicServerPort = _quicServerPort;
                stunServerIp = _stunServerIp;
                stunServerPort = _stunServerPort;
            } else {
                // Incomplete reply: it is reported as a failed dispatch.
                Logging.e(TAG, "requestRtcServer return " + result);
                try {
                    RdsParam params = RdsParam.create("dispatchAddr", host);
                    params.put("timeoutMs", diffMs);
                    params.put("errMsg", result);
                    params.put("result", 0);
                    params.put("firstJoinRequest", (firstJoinRequest ? 0 : 1));
                    params.put("mode", channelInfo.mode);
                    EventReporter.report("EVENT_AUDIO_RTC_DISPATCH", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // connecting is cleared before retryConnect so that the retry is not blocked. If
                // both urls are already known, the join goes on with the previous server.
                synchronized (this) {
                    connecting = false;
                }
                // retry if no previous server is known, otherwise keep using it
                if (signalUrl.isEmpty() || turnUrl.isEmpty()) {
                    retryConnect();
                    return;
                }
            }

            // signal server ip
            Logging.i(TAG, "connect signal server: " + signalServerIp);
            // stun server ip
            Logging.i(TAG, "connect turn server: " + stunServerIp);

            // audio bit rates
            String bitRate = json.optString("audioBitRate");
            // Applied only between 32000 and 256000 inclusive, and only while a media engine
            // exists. Example: "64000" sets 64 kbps; "16000" is ignored.
            if (!bitRate.isEmpty()) {
                try {
                    int fixedBitRate = Integer.parseInt(bitRate);
                    if (fixedBitRate >= 32000
                            && fixedBitRate <= 256000
                            && mediaEngine != null) {
                        // 32kbps~256kbps
                        audioConfig.audioBitrate = fixedBitRate;
                        mediaEngine.setAudioBitrate(fixedBitRate);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // dtx
            final String disableDtx = json.optString("dtxControl");
            // dtxControl 0 calls setAudioMode(false) and any other number calls
            // setAudioMode(true); non-numeric text changes nothing.
            if (!disableDtx.isEmpty()) {
                try {
                    int intDisableDtx = Integer.parseInt(disableDtx);
                    if (intDisableDtx == 0) {
                        if (mediaEngine != null) {
                            mediaEngine.setAudioMode(false);
                        }
                    } else {
                        if (mediaEngine != null) {
                            mediaEngine.setAudioMode(true);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // jitter buffer min/max
            String jbMin = json.optString("jbDelayMinMs");
            String jbMax = json.optString("jbDelayMaxMs");
            // Both bounds are needed, and they must satisfy 0 < min < max < 10000. Example:
            // 200/400 is taken; 400/200 or 0/400 keeps the role defaults that joinChannel set.
            // onJoinSuccess applies the range to each remote user.
            if (!jbMin.isEmpty() && !jbMax.isEmpty()) {
                try {
                    int intJbMin = Integer.parseInt(jbMin);
                    int intJbMax = Integer.parseInt(jbMax);
                    if (intJbMin > 0 && intJbMax > 0 && intJbMin < intJbMax && intJbMin < 10000 && intJbMax < 10000) {
                        jbMinMs = intJbMin;
                        jbMaxMs = intJbMax;
                    }
                } catch (NumberFormatException e) {
                    Logging.e(TAG, "jitter buffer: " + e.toString());
                }
            }
            // audio device
            if (device != null) {
                // Each key falls back to the current value, so a missing key keeps the default or
                // the value from an earlier reply.
                audioMode = device.optInt("mode", audioMode);
                delayMs = device.optInt("delay", delayMs);
                gain = (float) device.optDouble("gain", gain);
                enableHwAec = device.optInt("enableHwAec", enableHwAec);
                enableSoftAec = device.optInt("enableSoftAec", enableSoftAec);
                source = device.optInt("source", source);
                transientMode = device.optInt("transient", transientMode);
                aecLevel = device.optInt("aecLevel", aecLevel);
                playoutGain = (float) device.optDouble("playoutGain", playoutGain);
                headsetOptimize = device.optInt("headsetOptimize", headsetOptimize);
                enableNs = device.optInt("enableNs", enableNs);
                Logging.i(TAG, String.format(Locale.ENGLISH,
                        "deviceOption: model(%d),delay(%d),gain(%f),hwaec(%d),softaec(%d)," +
                                "source(%d),transient(%d),aecLevel(%d),playoutGain(%f)," +
                                "headsetOptimize(%d),enableNs(%d)",
                        audioMode, delayMs, gain, enableHwAec, enableSoftAec,
                        source, transientMode, aecLevel, playoutGain, headsetOptimize, enableNs));

                // useNormalMode from setParameters overrides the reply with normal mode, software
                // AEC only and the default source.
                if (useNormalMode) {
                    audioMode = AudioManager.MODE_NORMAL;
                    enableHwAec = 0;
                    enableSoftAec = 1;
                    source = MediaRecorder.AudioSource.DEFAULT;
                }
                // aecEnabled follows the soft AEC flag and goes to applyDeviceOptions on join
                // success. The hardware flag is passed to setAecEnabled.
                aecEnabled = (enableSoftAec == 1) ? true : false;
                nsEnabled = (enableNs == 1) ? true : false;
                // 使用硬件/软件回声消除，关闭/开启软件回声消除
                mediaEngine.setAecEnabled(enableHwAec == 1 ? true : false);
                // Next the audio mode: normal for the default source or role 3, otherwise
                // communication unless a wired headset is plugged in and headsetOptimize is 1.
                mediaEngine.setAudioSource2(source);

                // audio manager mode
                boolean isNormalMode = false;
                if (source == MediaRecorder.AudioSource.DEFAULT || clientRole == 3) {
                    isNormalMode = true;
                }
                if (!isNormalMode) {
                    try {
                        // A null or failing audio manager only logs here and leaves communication
                        // mode.
                        if (headsetOptimize == 1
                            && audioManager.hasWiredHeadset()) {
                            // headset optimization for mic source
                            isNormalMode = true;
                        }
                    } catch (Exception e) {
                        Logging.e(TAG, e.toString());
                    }
                }
                // The media engine's record mode is set on the engine thread after this task, in
                // the order the posts were made.
                setAudioMode(isNormalMode);
            }
            // parse signal url and turn url
            if (quicMode <= 0) {
                signalUrl = String.format(Locale.ENGLISH, "%s://%s:%s",
                        useSsl ? "wss" : "ws", signalServerIp, signalServerPort);
            } else {
                signalUrl = String.format(Locale.ENGLISH, "%s://%s:%s",
                        useSsl ? "wss" : "ws", signalServerIp, quicServerPort);
            }
            // parse signal url and turn url
            turnUrl = String.format(Locale.ENGLISH, "turn:%s:%s", stunServerIp, stunServerPort);
            // notify dispatch success event
            final long costMs = diffMs;
            // The app is told which signal server ip was chosen and how long the dispatch took.
            MainHandler.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (eventHandler != null) {
                            eventHandler.onRequestRtcServerSuccess(costMs, signalServerIp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Logging.i(TAG, String.format(Locale.ENGLISH, "requestRtcServerTimeout：%dms", diffMs));
            try {
                RdsParam params = RdsParam.create("dispatchAddr", host);
                params.put("timeoutMs", diffMs);
                params.put("janusIP", signalUrl);
                params.put("turnIP", turnUrl);
                params.put("result", 1);
                params.put("info", "success");
                // Counts and total time go only into the report for the first request of a
                // session.
                if (!firstJoinRequest) {
                    params.put("failConnectCount", failConnectCount);
                    params.put("totalTimeoutMs", totalDispatchMs);
                }
                params.put("mode", channelInfo.mode);
                EventReporter.report("EVENT_AUDIO_RTC_DISPATCH", params);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reset even if the report fails, so the next sequence starts its sum at zero.
                totalDispatchMs = 0;
            }
            String channelId = json.optString("channelId");
            if (!channelId.isEmpty()) {
                // A server-assigned id replaces the channel name as the id used for join and
                // rejoin.
                channelInfo.channelId = channelId;
                Logging.i(TAG, "serverGenChannelId = " + channelId);
            }
        } catch (JSONException e) {
            // A reply that is not JSON is handled like a failed request: connecting is cleared and
            // a retry starts.
            e.printStackTrace();
            synchronized (this) {
                connecting = false;
            }
            retryConnect();
            return;
        }

        Logging.d(TAG, "signalUrl = " + signalUrl);
        Logging.d(TAG, "turnUrl = " + turnUrl);

        // Both paths post to the engine thread, so the join runs after this task returns.
        if (clientRole == 2) {
            joinRtcServer();
        } else {
            joinSignal(false);
        }
    }

    /**
     * Request the rtc manager to get signal server and turn server.
     * @param info Information about local signaling channel
     */
    private void requestRtcServer(ChannelInfo info) {
        Logging.i(TAG, "Start to request RTC server.");
        // The result comes back later through onRequestSuccess or onRequestFailure, which measure
        // from this time.
        dispatchStartMs = System.currentTimeMillis();
        dispatchServer.request(dispatchAddrs, info, this);
    }

    /**
     * Quit all sub-threads/runnable.
     */
    public void doDestroy() {
        // Can be called again after a destroy, and then only logs. create can build the engine
        // again afterwards.
        Logging.i(TAG, "LizhiRtcEngine doDestroy");
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return;
        }

        // Cleared before releaseResources so that API calls made meanwhile see the engine as not
        // initialised.
        context = null;
        eventHandler = null;
        appId = null;
        releaseResources();
        EventReporter.flush();
    }

    /**
     * Only a broadcaster may push, and the url must be non-empty; both checks return -1. The
     * settings are copied into pushConfig so that onJoinSuccess can push again after a reconnect.
     * A return of 0 means only that the request was queued; the outcome arrives through
     * onRPSAddSuccess or onRPSError.
     */
    @Override
    public int addPushRtmpStreamUrl(RtmpStreamConfig config) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        // Role checks read clientRole on the calling thread, while setClientRole writes it on the
        // engine thread, so a role change still queued is not seen here.
        if (clientRole != 2) {
            Logging.e(TAG, "Only ClientRoleBroadcaster can call addPushRtmpStreamUrl");
            return -1;
        }
        if (config == null || config.url == null || config.url.isEmpty()) {
            Logging.e(TAG, "addPushRtmpStreamUrl: url is empty");
            return -1;
        }
        Logging.i(TAG, "addPushRtmpStreamUrl: " +config.url);
        // Fields are copied into one kept object instead of keeping the caller's config.
        if (pushConfig == null) {
            pushConfig = new RtmpStreamConfig();
        }
        pushConfig.url = config.url;
        pushConfig.sampleRate = config.sampleRate;
        pushConfig.channels = config.channels;
        pushConfig.bitRate = config.bitRate;
        pushConfig.volIndicateType = config.volIndicateType;
        // add rtmp push event
        try {
            RdsParam params = RdsParam.create("rtmpUrl", config.url);
            params.put("janusIP", signalUrl);
            params.put("volIndicateType", config.volIndicateType);
            EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // publish audio stream to rtmp server
        handler.post(() -> {
            // Dropped if no channel is active when the task runs; pushConfig still holds the
            // settings.
            if (channelInfo == null) {
                return;
            }
            signalChannel.addRtmpStream(config.url, config.sampleRate, config.channels, config.bitRate, config.volIndicateType);
        });
        return 0;
    }

    /**
     * Applies the volume on the engine thread; it is dropped when no channel is active.
     */
    @Override
    public int adjustRemoteAudioVolume(final long uid, final float volume) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            mediaEngine.setRemoteVolume(uid, volume);
        });
        return 0;
    }

    /**
     * The interval is in milliseconds. Any previous task is cancelled first, so an interval below
     * 10 still turns indication off and returns -7. Each tick hops to the engine thread for the
     * volumes and then to the main thread for the app. Nothing is scheduled after destroy has
     * nulled the timer.
     */
    @Override
    public int enableAudioVolumeIndication(final int interval) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        // cancel previous timer
        if (volumeTask != null) {
            // TimerTask.cancel only stops this task; the shared timer keeps running the stats
            // task.
            volumeTask.cancel();
            volumeTask = null;
        }

        if (interval < 10) {
            return -7;
        }

        volumeTask = new TimerTask() {
            @Override
            public void run() {
                // Volumes are read on the engine thread so they are ordered with join and leave,
                // and only while joined.
                handler.post(() -> {
                    if (channelInfo == null) {
                        return;
                    }
                    if (joinedChannel) {
                        final ILizhiRtcEventHandler.AudioVolumeInfo[] volumeInfos =
                                mediaEngine.getAudioVolumeIndication();
                        MainHandler.mainHandler.post(new AudioVolumeIndicationTask(new EngineEventHolder(LizhiRtcEngineImpl.this), volumeInfos));
                    }
                });
            }
        };
        try {
            if (timer != null) {
                // Example: interval 200 gives a first run after 200 ms and then one every 200 ms.
                timer.schedule(volumeTask, interval, interval);
            }
        } catch (IllegalArgumentException e) {
            Logging.e(TAG, "Fail to enable audio volume indication");
            return -1;
        }
        return 0;
    }

    /**
     * Returns -6 when no media engine exists, that is, before create or after release has torn it
     * down.
     */
    @Override
    public long getNativeAudioProcessor() {
        if (mediaEngine == null) {
            return -6L;
        }
        return mediaEngine.getNativeAudioProcessor();
    }

    /**
     * Returns false when not initialised or when the audio manager call throws, including when the
     * manager is still null.
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        if (context == null) {
            Logging.e(TAG, "isSpeakerphoneEnabled: mContext == null");
            return false;
        }
        boolean enableSpeaker = false;
        try {
            enableSpeaker = audioManager.isSpeakerphoneOn();
        } catch (Exception e) {
            Logging.e(TAG, e.toString());
        }
        return enableSpeaker;
    }

    /**
     * A name must be non-empty and at most 48 characters, and uid must not be negative; otherwise
     * -7 is returned. A return of 0 means only that the join was queued. The task resets all
     * per-session state, starts the audio manager, builds channelInfo, and then asks the rtc
     * manager or connects to the direct url.
     */
    @Override
    public int joinChannel(final String channelName, final long uid) {
        Logging.i(TAG, "joinChannel -- " + channelName + " -- " + uid);
        Logging.i(TAG, "Build.MODEL = " + Build.MODEL);
        Logging.i(TAG, "Build.Device = " + Build.DEVICE);
        Logging.i(TAG, "Build.BRAND = " + Build.BRAND);
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }

        if (TextUtils.isEmpty(channelName) || channelName.length() > 48 || uid < 0) {
            return -7;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Check if already connected.
                if (channelInfo != null) {
                    // A second join while a channel is active is ignored until leaveChannel clears
                    // channelInfo.
                    Logging.i(TAG, "call join many times");
                    return;
                }

                EventReporter.newSession();

                // Gives reportNetworkType a starting value and adds the type to clientInfo.
                networkType = NetworkTypeUtils.getNetworkType();
                // Start the audio manager.
                MainHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (audioManager == null) {
                            return;
                        }
                        try {
                            audioManager.start(LizhiRtcEngineImpl.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Fill channel information.
                channelInfo = new ChannelInfo();
                channelInfo.appId = appId;
                channelInfo.channelName = channelName;
                // Starts as the channel name; a dispatch reply with channelId replaces it.
                channelInfo.channelId = channelName;
                channelInfo.uid = uid;
                channelInfo.isEmulator = DeviceUtil.getInstance().isEmulator();
                channelInfo.role = clientRole;
                channelInfo.useSsl = useSsl ? 1 : 0;
                channelInfo.blockedIps = new HashSet<String>();
                channelInfo.mode = dispatchMode;
                // Example: "1.3.18_" + brand + "_" + model + "_" + network type.
                String channelClient = VERSION + "_" + Build.BRAND + "_" + Build.MODEL + "_" + networkType;
                channelInfo.clientInfo = channelClient;

                // joinTimeMs stays fixed for the session and is used for publish, subscribe and
                // duration metrics. joinStartMs is restarted by each retry.
                joinTimeMs = System.currentTimeMillis();
                joinStartMs = joinTimeMs;
                // Stays true until the first local onJoinSuccess, so the first join does not push
                // a stale RTMP config.
                reconnecting = true;
                firstJoin = true;
                publishPending = true;
                subPending = true;
                firstSignal = true;
                firstJoinPending = true;
                reconnectPending = false;
                firstSignalMs = 0;
                noiseReported = false;
                failConnectCount = 0;
                reconnectCount = 0;
                retryStartMs = 0;
                // Turns reconnection back on after a leave and clears any pause from warning 2003.
                shouldReconnect = true;
                signalPaused = false;
                // set jitterbuffer range
                if (clientRole == 2) {
                    // Role defaults are set before the dispatch request, so a reply with jitter
                    // bounds can still override them.
                    jbMinMs = 100;
                    jbMaxMs = 160;
                } else {
                    jbMinMs = 800;
                    jbMaxMs = 1000;
                }

                try {
                    RdsParam params = RdsParam.create("module", Build.MODEL);
                    params.put("networkType", networkType);
                    try {
                        if (audioManager != null) {
                            params.put("audioDevice", audioManager.hasWiredHeadset() ? 1 : 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.put("emulator", channelInfo.isEmulator ? 1 : 0);
                    params.put("phoneVersion", Build.VERSION.RELEASE);
                    EventReporter.report("EVENT_AUDIO_RTC_START", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    RdsParam params = RdsParam.create("firstJoinEvent", 1);
                    params.put("noPubDataInRoom", noPubDataInRoom);
                    EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // if not use direct rtc url, then request rtc manager.
                if (!useDirectUrl) {
                    // Reported before the request so that the dispatch report for this session
                    // starts here.
                    Logging.d(TAG, "request rtc manager");
                    try {
                        RdsParam params = RdsParam.create("firstJoinEvent", 1);
                        params.put("mode", channelInfo.mode);
                        EventReporter.report("EVENT_AUDIO_RTC_DISPATCH", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestRtcServer(channelInfo);
                } else {
                    // if use direct url, then connect to rtc server directly.
                    Logging.d(TAG, "connect to rtc server directly：" + signalUrl);
                    // Uses the signalUrl and turnUrl set by setParameters; role 2 starts an offer
                    // and other roles join the signal server.
                    if (clientRole == 2) {
                        // Use STUN/TURN servers.
                        mediaEngine.setTurnServer(turnUrl, signalUrl);
                        // Create offer.
                        mediaEngine.doPublisherJoin();
                    } else {
                        joinSignal(false);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Tears the channel down on the engine thread. It stops reconnection first, reports durations
     * and flushes the reporter, then resets counters, urls, connections, the audio manager and
     * remote users. The app is told of success after these steps are queued. Returns -10 if not
     * initialised, and does nothing if no channel is active when the task runs.
     */
    @Override
    public int leaveChannel() {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        Logging.i(TAG, "leaveChannel");
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            // Turned off first so that a retry racing with this leave returns at once.
            shouldReconnect = false;
            pushConfig = null;
            MainHandler.mainHandler.post(new MediaStatsTask(this));
            // release dispatch server
            if (null != dispatchServer) {
                dispatchServer.release();
            }
            // trigger leave channel event to report durationSec
            long durationSec = -1;
            // Measured from the first signal connection; -1 if the signal never connected.
            // Example: connected at 10,000 ms and left at 75,500 ms gives 65 s.
            if (firstSignalMs != 0) {
                long leaveTimeMs = System.currentTimeMillis();
                durationSec = (leaveTimeMs - firstSignalMs) / 1000;
                firstSignalMs = 0;
            }

            long durationSecOfJoin = 0;
            // Measured from joinChannel, so it also counts the dispatch and connect time.
            if (joinTimeMs != 0) {
                long leaveTimeMs = System.currentTimeMillis();
                durationSecOfJoin = (leaveTimeMs - joinTimeMs) / 1000;
                joinTimeMs = 0;
            }

            try {
                RdsParam params = RdsParam.create("durationSec", durationSec);
                params.put("durationSecOfJoin", durationSecOfJoin);
                params.put("janusIP", signalUrl);
                params.put("reportedNoiseFactor", noiseReported ? 1 : 0);
                params.put("noPubDataInRoom", noPubDataInRoom);
                params.put("reportedPubTimeMs", (pubElapsedMs > 0 ? 1 : 0));
                params.put("reportedSubTimeMs", (subElapsedMs > 0 ? 1 : 0));
                EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Flushed before teardown so the leave report is not held back.
            EventReporter.flush();
            // clear reconnect counter
            reconnectCount = 0;
            failConnectCount = 0;
            retryStartMs = 0;
            reconnectPending = false;
            pubElapsedMs = 0;
            subElapsedMs = 0;
            // clear blocked server ips
            channelInfo.blockedIps.clear();
            // Cleared so that a pending retry is not blocked on the next join.
            synchronized (this) {
                connecting = false;
            }


            // Clearing the urls makes the next dispatch of a new session count as its first
            // request.
            signalUrl = "";
            turnUrl = "";
            joinedChannel = false;
            signalChannel.disconnect();
            // Passes true, while retryConnect passes false.
            mediaEngine.closeAndReset(true);
            MainHandler.mainHandler.post(() -> {
                if (audioManager == null) {
                    return;
                }
                try {
                    audioManager.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            pendingCandidates.clear();
            remoteUsers.clear();
            // Posted after the main-thread audio stop, so the app hears of success after that stop
            // is queued.
            MainHandler.mainHandler.post(new LeaveChannelSuccessTask(this));
            Logging.e(TAG, "leaveChannelmpf leaveChannel");
            // Cleared last, so that tasks posted earlier but run later see no channel and return.
            channelInfo = null;
        });
        return 0;
    }

    /**
     * Besides muting remote streams, it stops the audio manager on mute and starts it again on
     * unmute. That main-thread part runs even when no channel is active.
     */
    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            mediaEngine.muteAllRemoteAudio(mute);
        });
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (audioManager == null) {
                    return;
                }
                try {
                    if (mute) {
                        audioManager.stop();
                    } else {
                        audioManager.start(LizhiRtcEngineImpl.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    /**
     * If the local stream is muted while the first publish success is still pending, a one-time
     * pubNoiseFactors report is sent. That flag also keeps onPublishSuccess from reporting
     * pubTimeoutMs. The mute goes to both the media engine and the signal channel.
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            if (mute && publishPending && !noiseReported) {
                noiseReported = true;
                try {
                    RdsParam params = RdsParam.create("pubNoiseFactors", 1);
                    EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mediaEngine.muteLocalAudio(mute);
            signalChannel.muteLocal(mute);
        });
        return 0;
    }

    /**
     * Forwards the mute to the media engine on the engine thread; it is dropped when no channel is
     * active.
     */
    @Override
    public int muteRemoteAudioStream(final long uid, boolean mute) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            mediaEngine.muteRemoteAudio(uid, mute);
        });
        return 0;
    }

    /**
     * Chooses the audio mode for a new output device. Bluetooth always gets communication mode.
     * Otherwise normal mode is used for a wired headset with headsetOptimize 1, for role 3, or for
     * the default source. setAudioMode ignores the change while no channel is active.
     */
    @Override
    public void onAudioDeviceChanged(RtcAudioManager.AudioDevice selectedAudioDevice,
                                     Set<RtcAudioManager.AudioDevice> availableAudioDevices) {
        Logging.i(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                + "selected: " + selectedAudioDevice);
        try {
            RdsParam params = RdsParam.create("rtcInfo", "device changed: " + selectedAudioDevice);
            EventReporter.report("EVENT_AUDIO_RTC_STATUS", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // normal mode is never used with bluetooth
        boolean isNormalMode = false;
        if (selectedAudioDevice == RtcAudioManager.AudioDevice.BLUETOOTH) {
            isNormalMode = false;
        } else {
            if ((headsetOptimize == 1
                    && selectedAudioDevice == RtcAudioManager.AudioDevice.WIRED_HEADSET)
                    || clientRole == 3
                    || source == MediaRecorder.AudioSource.DEFAULT) {
                isNormalMode = true;
            } else {
                isNormalMode = false;
            }
        }
        setAudioMode(isNormalMode);
    }

    /**
     * Reports the time from join to the first received packet, once per session, gated by
     * subPending. Example: joinTimeMs 5,000 and a packet at 5,800 give 800 ms. A joinTimeMs of 100
     * or less (0 after leave) reports 0.
     */
    @Override
    public void onFirstPacketReceived(long streamId) {
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            if (subPending) {
                Logging.i(TAG, "onFirstPacketReceived: " + streamId);
                subElapsedMs = 0;
                if (joinTimeMs > 100) {
                    subElapsedMs = (int)(System.currentTimeMillis() - joinTimeMs);
                }
                try {
                    RdsParam params = RdsParam.create("subTimeoutMs", subElapsedMs);
                    // The same elapsed value is added as subExactTimeoutMs when the signal channel
                    // reports an exact subscribe time.
                    if (signalChannel.hasExactSubscribeTime()) {
                        params.put("subExactTimeoutMs", subElapsedMs);
                    }
                    params.put("noPubDataInRoom", noPubDataInRoom);
                    params.put("pubElapsedMs", pubElapsedMs);
                    EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainHandler.mainHandler.post(new FirstRemoteAudioFrameTask(this));
            }
            // Cleared even when nothing was pending, so later packets never report.
            subPending = false;
        });
    }

    /**
     * Reports the time from signal connection to the first received signal message, once per
     * session; 0 if no connection time is known. It is not gated on an active channel.
     */
    @Override
    public void onFirstSignalRecv() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (firstSignal) {
                    firstSignal = false;
                    try {
                        long firstSignalTimeoutMs = 0;
                        if (signalConnectedMs != 0) {
                            firstSignalTimeoutMs = System.currentTimeMillis() - signalConnectedMs;
                        }
                        RdsParam params = RdsParam.create("janusIP", signalUrl);
                        params.put("firstSignalTimeoutMs", firstSignalTimeoutMs);
                        params.put("signalType", getSignalType());
                        EventReporter.report("EVENT_AUDIO_RTC_WEBSOCKET", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate, final long uid) {
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            // uid 0 means the room id is not known yet, so the candidate waits in
            // pendingCandidates.
            if (uid == 0) {
                pendingCandidates.add(candidate);
            } else {
                // A null candidate marks the end of gathering and is sent as a completion message.
                if (candidate != null) {
                    signalChannel.sendCandidate(uid, candidate);
                } else {
                    signalChannel.sendCandidatesCompleted(uid);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        Logging.d(TAG, "=============onIceCandidatedsRemoved===========");
    }

    @Override
    public void onIceConnected(long streamId) {
        Logging.d(TAG, "========onIceConnected========" + streamId);
    }

    @Override
    public void onIceDisconnected(long streamId) {
        Logging.d(TAG, "========onIceDisconnected========" + streamId);
    }

    /**
     * A uid equal to channelInfo.streamId, set by onPublisherJoined or onPublisherRemoteJsep, is
     * the local join. That path marks the channel joined, pushes RTMP again on rejoin, resets the
     * retry counters, applies AEC/NS/DRC and resampling, and registers the frame observer. Any
     * other uid completes a remote user created by subscriberHandleRemoteJsep.
     */
    @Override
    public void onJoinSuccess(final long uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                final long currentMs = System.currentTimeMillis();
                if (uid == channelInfo.streamId) {
                    // Example: an attempt started at 20,000 ms and joined at 20,650 ms reports 650
                    // ms to the app.
                    final long elapsedMs = currentMs - joinStartMs;
                    joinedChannel = true;
                    // A push is only replayed when a previous config with a url exists and this is
                    // not the first join of the session.
                    if (!reconnecting
                            && pushConfig != null
                            && !pushConfig.url.isEmpty()) {
                        addPushRtmpStreamUrl(pushConfig);
                    }
                    reconnecting = false;
                    // clear reconnect counter
                    reconnectCount = 0;
                    failConnectCount = 0;
                    retryStartMs = 0;
                    // use aec/ns/drc
                    mediaEngine.applyDeviceOptions(aecEnabled, nsEnabled, drcEnabled, gain, playoutGain);
                    // use audio resample
                    mediaEngine.enableOutResample(doOutResample);
                    // use raw audio frame observer
                    if (frameObserver != null) {
                        mediaEngine.registerAudioFrameObserver(frameObserver);
                    }
                    MainHandler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (eventHandler != null) {
                                    eventHandler.onJoinChannelSuccess(channelInfo.uid, elapsedMs);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Logging.i(TAG, "local onJoinSuccess" + " -- " + channelInfo.uid);
                } else {
                    // A remote join without an earlier subscriber jsep for that room is ignored.
                    if (remoteUsers.containsKey(uid)) {
                        RemoteUserState user = remoteUsers.get(uid);
                        user.joinSuccessMs = System.currentTimeMillis();
                        final long elapsedMs = user.joinSuccessMs - user.joinTimeMs;
                        MainHandler.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (eventHandler != null) {
                                        // For role 3 the first remote join counts as the local
                                        // join: the counters are reset, joinedChannel is set, and
                                        // onJoinChannelSuccess is sent. These writes run on the
                                        // main thread.
                                        if (clientRole == 3) {
                                            reconnectCount = 0;
                                            failConnectCount = 0;
                                            retryStartMs = 0;
                                            joinedChannel = true;
                                            eventHandler.onJoinChannelSuccess(channelInfo.uid, elapsedMs);
                                        } else {
                                            eventHandler.onUserJoined(user.uid, elapsedMs);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Logging.i(TAG, "remote onJoinSuccess -- " + user.uid);
                        // Each remote user gets the current jitter range: role default or dispatch
                        // override.
                        mediaEngine.setRemoteJitterBuffer(user.uid, jbMinMs, jbMaxMs);
                    }
                }
            }
        });
    }

    /**
     * remoteUsers is keyed by stream id, and the app is told of the user id through
     * UserOfflineTask.
     */
    @Override
    public void onLeaving(long streamId, long uid, String roomId, String reason) {
        Logging.i(TAG, "onLeaving: " + streamId + " -- " + uid + " -- " + reason);
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            mediaEngine.onLeaving(streamId, uid, roomId);
            remoteUsers.remove(streamId);
            MainHandler.mainHandler.post(new UserOfflineTask(this, uid));
        });
    }

    /**
     * Forwarded to the main thread without checking for an active channel.
     */
    @Override
    public void onLocalAudioStats(final ILizhiRtcEventHandler.LocalAudioStats stats) {
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventHandler != null) {
                        eventHandler.onLocalAudioStats(stats);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The offer is sent before join or rejoin, so the signal channel has it when joining. A
     * non-zero reconnectCount means this offer came from retryConnect and needs a rejoin.
     */
    @Override
    public void onLocalDescription(SessionDescription sdp, long streamId) {
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            Logging.i(TAG, "onLocalDescription");
            // Send offer.
            signalChannel.sendOffer(sdp);
            if (reconnectCount != 0) {
                // Join signal server.
                signalChannel.rejoin(channelInfo.channelId, channelInfo.clientInfo, channelInfo.uid, signalUrl);
            } else {
                if (firstJoinPending) {
                    firstJoinPending = false;
                    joinReqMs = System.currentTimeMillis();
                    try {
                        RdsParam params = RdsParam.create("firstJoinEvent", 1);
                        params.put("janusIP", signalUrl);
                        params.put("signalType", getSignalType());
                        EventReporter.report("EVENT_AUDIO_RTC_WEBSOCKET", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Join signal server.
                signalChannel.join(channelInfo.channelId, channelInfo.clientInfo, channelInfo.uid, signalUrl);
            }
        });
    }

    /**
     * An empty room is handled as a lost connection: retryConnect runs on the engine thread.
     */
    @Override
    public void onNoPublisherInRoom(long roomId) {
        Logging.i(TAG, "onNoPublisherInRoom: " + roomId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                // retry to connect
                retryConnect();
            }
        });
    }

    /**
     * Every code is passed to the app as a warning. 2000 (ICE failed) adds the current signal
     * server ip to the blocked list sent with the next dispatch request, then retries. 200 to 202
     * are record device errors: the app also gets onError and an error report is sent. 203 to 205
     * are play device errors and are only reported.
     */
    @Override
    public void onPcError(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                MainHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (eventHandler != null) {
                                eventHandler.onWarning(code, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (code == 2000) {
                    Logging.e(TAG, "onPcError -- ICE failed retry to connect");
                    // blacklist current ip
                    channelInfo.blockedIps.add(signalServerIp);
                    retryConnect();
                } else if (code == 200 || code == 201 || code == 202) {
                    MainHandler.mainHandler.post(() -> {
                        try {
                            if (eventHandler != null) {
                                eventHandler.onError(code, "Record device error");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    try {
                        RdsParam params = RdsParam.create("janusIP", signalUrl);
                        params.put("janusIP", signalUrl);
                        params.put("errID", code);
                        params.put("errMsg", message);
                        EventReporter.report("EVENT_AUDIO_RTC_ERROR", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code == 203 || code == 204 || code == 205) {
                    try {
                        RdsParam params = RdsParam.create("janusIP", signalUrl);
                        params.put("errID", code);
                        params.put("errMsg", "Play device error");
                        EventReporter.report("EVENT_AUDIO_RTC_ERROR", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
        Logging.d(TAG, "========onPeerConnectionClosed========");
    }

    /**
     * Only reported as error 800; no retry starts here.
     */
    @Override
    public void onPeerConnectionError(final String description) {
        final String errMsg = "onPeerConnectionError: " + description;
        Logging.e(TAG, errMsg);
        try {
            RdsParam params = RdsParam.create("janusIP", signalUrl);
            params.put("errID", 800);
            params.put("errMsg", errMsg);
            EventReporter.report("EVENT_AUDIO_RTC_ERROR", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
    }

    /**
     * Runs once per session, gated by publishPending. It reports the time from join to publish
     * unless the local stream was muted first, then tells the app the first local frame went out.
     * Example: joinTimeMs 5,000 and success at 6,200 give 1200 ms.
     */
    @Override
    public void onPublishSuccess(long uid) {
        Logging.i(TAG, "onPublishSuccess: " + uid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (publishPending) {
                    // A mute before publishing was already reported by muteLocalAudioStream, so
                    // the timing is left out.
                    if (!noiseReported) {
                        pubElapsedMs = 0;
                        if (joinTimeMs > 100) {
                            pubElapsedMs = (int) (System.currentTimeMillis() - joinTimeMs);
                        }
                        try {
                            RdsParam params = RdsParam.create("pubTimeoutMs", pubElapsedMs);
                            EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    MainHandler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (eventHandler != null) {
                                    eventHandler.onFirstLocalAudioFrame();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    publishPending = false;
                }
            }
        });
    }

    /**
     * Stores the local stream id that onJoinSuccess uses to tell the local join from remote ones.
     */
    @Override
    public void onPublisherJoined(final long roomId, final long userId) {
        Logging.i(TAG, "onPublisherJoined -- " + roomId + " -- " + userId);
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            // store local stream id and user id
            channelInfo.streamId = roomId;
            channelInfo.uid = userId;
            mediaEngine.onPublisherJoined(roomId, userId);
        });
    }

    /**
     * Sends the queued candidates to the publisher's room now that its id is known, then stores
     * the ids and passes the jsep to the media engine.
     */
    @Override
    public void onPublisherRemoteJsep(final long roomId, final long userId, final JSONObject jsep) {
        Logging.i(TAG, "onPublisherRemoteJsep -- " + roomId);
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            // Send all the cached candidates to SFU.
            if (!pendingCandidates.isEmpty()) {
                // A null entry was queued as the end of gathering and becomes a completion
                // message.
                for (final IceCandidate candidate : pendingCandidates) {
                    if (candidate != null) {
                        signalChannel.sendCandidate(roomId, candidate);
                    } else {
                        signalChannel.sendCandidatesCompleted(roomId);
                    }
                }
            }

            // set room id
            channelInfo.streamId = roomId;
            channelInfo.uid = userId;
            mediaEngine.onPublisherRemoteJsep(roomId, userId, jsep);
        });
    }

    /**
     * Tells the app on the main thread and reports rtmpResult 1.
     */
    @Override
    public void onRPSAddSuccess() {
        Logging.i(TAG, "onRPSAddSuccess");
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventHandler != null) {
                        eventHandler.onRPSAddSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            RdsParam params = RdsParam.create("rtmpResult", 1);
            params.put("janusIP", signalUrl);
            EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error code itself is reported as rtmpResult.
     */
    @Override
    public void onRPSError(final int code) {
        Logging.i(TAG, "onRPSError: " + code);
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventHandler != null) {
                        eventHandler.onRPSError(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            RdsParam params = RdsParam.create("rtmpResult", code);
            params.put("janusIP", signalUrl);
            EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a url from the server so that onJoinSuccess can push again after a reconnect; a null
     * or empty url is ignored.
     */
    @Override
    public void onRPSReceiveUrl(String url) {
        Logging.i(TAG, "onRPSReceiveUrl: " + url);
        if (url != null && !url.isEmpty()) {
            if (pushConfig == null) {
                pushConfig = new RtmpStreamConfig();
            }
            pushConfig.url = url;
        }
    }

    @Override
    public void onRPSRemoveSuccess() {
        Logging.i(TAG, "onRPSRemoveSuccess");
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventHandler != null) {
                        eventHandler.onRPSRemoveSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Kept in pushConfig and sent again with the next push.
     */
    @Override
    public void onRPSVolIndicateType(int volIndicateType) {
        Logging.i(TAG, "onRPSVolIndicateType: " + volIndicateType);
        if (pushConfig == null) {
            pushConfig = new RtmpStreamConfig();
        }
        pushConfig.volIndicateType = volIndicateType;
    }

    /**
     * Remote stats are dropped for role 3 and forwarded otherwise.
     */
    @Override
    public void onRemoteAudioStats(final ILizhiRtcEventHandler.RemoteAudioStats stats) {
        if (clientRole == 3) {
            return;
        }
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventHandler != null) {
                        eventHandler.onRemoteAudioStats(stats);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the answer for a remote offer back to the same uid on the engine thread.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp, final long uid) {
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            signalChannel.sendAnswer(uid, sdp);
        });
    }

    @Override
    public void onRemoteRender(PeerState state) {
    }

    /**
     * A failed dispatch request is timed and reported like handleDispatchResponse does. connecting
     * is then cleared and retryConnect starts the next attempt, which goes to the rtc manager
     * again or to a known server.
     */
    @Override
    public void onRequestFailure(final String host, final String errMsg) {
        Logging.i(TAG, "onRequestFailure: " + errMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                // True on a reconnect; as in handleDispatchResponse, the report writes its
                // inverse.
                boolean firstJoinRequest = !signalUrl.isEmpty();
                dispatchEndMs = System.currentTimeMillis();
                long diffMs = dispatchEndMs - dispatchStartMs;
                if (!firstJoinRequest) {
                    totalDispatchMs += diffMs;
                }
                Logging.e(TAG, "requestRtcServer: " + errMsg);
                // reconnect to dispatch server
                Logging.e(TAG, "Fail to request rtc manager and retry to request !!!");
                try {
                    RdsParam params = RdsParam.create("dispatchAddr", host);
                    params.put("timeoutMs", diffMs);
                    params.put("errMsg", errMsg);
                    params.put("result", 0);
                    params.put("firstJoinRequest", (firstJoinRequest ? 0 : 1));
                    params.put("mode", channelInfo.mode);
                    EventReporter.report("EVENT_AUDIO_RTC_DISPATCH", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before retryConnect so that the retry is not blocked.
                synchronized (this) {
                    connecting = false;
                }
                retryConnect();
            }
        });
    }

    /**
     * Hops to the engine thread and drops the reply if the channel was left in the meantime.
     */
    @Override
    public void onRequestSuccess(final String host, final String result) {
        Logging.i(TAG, "onRequestSuccess: host(" + host + ") -- " + result);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                handleDispatchResponse(host, result);
            }
        });
    }

    /**
     * Clears connecting at once on the calling thread, then reports on the engine thread. A first
     * join reports connTimeoutMs from joinStartMs. A reconnect reports the time from
     * reconnectStartMs while reconnectPending is set. Counters and totals are reset after the
     * reports.
     */
    @Override
    public void onSignalConnected() {
        synchronized (this) {
            connecting = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                signalConnectedMs = System.currentTimeMillis();
                long diffMs = signalConnectedMs - joinReqMs;
                // Only during the first join is this the session's start time for the leave
                // duration.
                if (firstJoin) {
                    totalReconnectMs += diffMs;
                    firstSignalMs = signalConnectedMs;
                }
                long connectTimeoutMs = signalConnectedMs - joinStartMs;
                try {
                    RdsParam params = RdsParam.create("audioBitRate", audioConfig.audioBitrate);
                    if (firstJoin) {
                        params.put("firstJoinStatus", 1);
                        params.put("connTimeoutMs", connectTimeoutMs);
                    } else {
                        if (reconnectPending) {
                            long reconnectTimeOutMs = signalConnectedMs - reconnectStartMs;
                            params.put("reconnectTimeOutMs", reconnectTimeOutMs);
                            reconnectPending = false;
                        }
                        reconnectStartMs = 0;
                    }
                    params.put("janusIP", signalUrl);
                    EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    RdsParam params = RdsParam.create("janusIP", signalUrl);
                    params.put("result", 1);
                    params.put("info", "success");
                    params.put("timeoutMs", diffMs);
                    if (firstJoin) {
                        // reconnectCount includes the attempt that succeeded, so one is taken off.
                        // Example: three attempts report 2 failures.
                        params.put("failConnectCount", (reconnectCount - 1));
                        params.put("totalTimeoutMs", totalReconnectMs);
                    }
                    params.put("signalType", getSignalType());
                    EventReporter.report("EVENT_AUDIO_RTC_WEBSOCKET", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                firstJoin = false;
                totalReconnectMs = 0;
                // Reset so that a later retry sequence starts with the first-step teardown.
                reconnectCount = 0;
            }
        });
    }

    /**
     * Code 3 (room id check failure) is fatal: the app gets onError(4), an error report is sent,
     * and no retry follows. Code 100 adds the current signal server ip to the blocked list before
     * retrying. Every other code retries.
     */
    @Override
    public void onSignalError(int code, final String errMsg) {
        final String msg = String.format(Locale.ENGLISH, "onSignalError[%d] - %s", code, errMsg);
        Logging.e(TAG, msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                Logging.e(TAG, msg + "mpf onSignalError");
                // Cleared before retryConnect so that the retry is not blocked.
                synchronized (this) {
                    connecting = false;
                }
                signalConnectedMs = System.currentTimeMillis();
                long diffMs = signalConnectedMs - joinReqMs;
                if (firstJoin) {
                    totalReconnectMs += diffMs;
                }
                try {
                    RdsParam params = RdsParam.create("janusIP", signalUrl);
                    params.put("result", 0);
                    params.put("errMsg", errMsg);
                    params.put("firstJoinRequest", (firstJoin ? 1 : 0));
                    params.put("signalType", getSignalType());
                    EventReporter.report("EVENT_AUDIO_RTC_WEBSOCKET", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (3 == code) {
                    MainHandler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (eventHandler != null) {
                                    eventHandler.onError(4, errMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        RdsParam params = RdsParam.create("janusIP", signalUrl);
                        params.put("errID", 3);
                        params.put("errMsg", "room id check failure");
                        EventReporter.report("EVENT_AUDIO_RTC_ERROR", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // The blocked ip goes with channelInfo into the next dispatch request.
                if (100 == code) {
                    channelInfo.blockedIps.add(signalServerIp);
                }
                // try to reconnect to signal server
                retryConnect();
            }
        });
    }

    /**
     * Warning 2003 sets signalPaused at once on the calling thread, which stops retryConnect from
     * scheduling attempts until the next joinChannel. Every warning is passed to the app through
     * WarningTask.
     */
    @Override
    public void onSignalWarning(int errorId, String message) {
        if (errorId == 2003) {
            signalPaused = true;
        }
        handler.post(() -> {
            MainHandler.mainHandler.post(new WarningTask(this, errorId, message));
        });
    }

    /**
     * The bytes are handed to the app as received, with no channel check.
     */
    @Override
    public void onSyncInfoReceived(final byte[] info) {
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventHandler != null) {
                        eventHandler.onReceiveSyncInfo(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pauses or resumes that remote stream in the media engine, then tells the app; dropped when
     * no channel is active.
     */
    @Override
    public void onUserMute(final long uid, final boolean mute) {
        Logging.i(TAG, "onUserMute: " + uid + " -- " + mute);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelInfo == null) {
                    return;
                }
                mediaEngine.setRemoteStreamPaused(uid, mute);
                MainHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (eventHandler != null) {
                                eventHandler.onUserMuteAudio(uid, mute);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The observer is only stored here. onJoinSuccess registers it with the media engine, so it
     * takes effect at the next local join success.
     */
    @Override
    public int registerAudioFrameObserver(final LzAudioProcessingFactory.AudioFrameObserver observer) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        handler.post(() -> {
            frameObserver = observer;
        });
        return 0;
    }

    /**
     * Sends the rtmpRemoveEvent report at once and posts the removal to the signal channel;
     * dropped if no channel is active.
     */
    @Override
    public int removePushRtmpStreamUrl() {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        // add rtmp push event
        try {
            RdsParam params = RdsParam.create("rtmpRemoveEvent", 1);
            params.put("janusIP", signalUrl);
            EventReporter.report("EVENT_AUDIO_RTC_CONNECT", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            signalChannel.removeRtmpStream();
        });
        Logging.i(TAG, "removePushRtmpStreamUrl");
        return 0;
    }

    /**
     * There is no init check. A null info returns -7, while other bytes are sent through the media
     * engine once a channel is active. The log prints the bytes as text in the platform charset.
     */
    @Override
    public int sendSyncInfo(byte[] info) {
        Logging.i(TAG, "sendSyncInfo: " + (info == null ? "null" : new String(info)));
        if (info == null) {
            Logging.i(TAG, "info is null");
            return -7;
        }
        // send sync info
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            mediaEngine.sendExtraInfo(info);
        });
        return 0;
    }

    /**
     * Applied to the media engine whether or not a channel is active.
     */
    @Override
    public int setAudioProfile(int profile) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        // set audio profile
        handler.post(() -> {
            if (mediaEngine != null) {
                mediaEngine.setAudioQuality(profile);
            }
        });
        Logging.i(TAG, "setAudioProfile profile = " + profile);
        return 0;
    }

    /**
     * Only roles 2 and 3 are accepted; others return -7. The write is posted to the engine thread,
     * so a joinChannel called right after sees the new role, because both tasks run in post order.
     */
    @Override
    public int setClientRole(final int role) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        if (role != 2 && role != 3) {
            Logging.w(TAG, "setClientRole role = " + role);
            return -7;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                clientRole = role;
                EventReporter.setClientRole(getClientRoleName());
            }
        });
        return 0;
    }

    /**
     * There is no init check. A null or empty list is ignored. Otherwise the caller's list
     * replaces the current one, and the mode goes into channelInfo at the next joinChannel.
     */
    @Override
    public void setDispatchAddress(ArrayList<String> addressArray, final int mode) {
        Logging.i(TAG, "setDispatchAddress " + addressArray + ",   mode = " + mode);
        if (addressArray == null || addressArray.size() <= 0) {
            Logging.e(TAG, "addressArray fail");
            return;
        }
        // set dispatch address
        dispatchAddrs = addressArray;

        // set dispatch mode
        dispatchMode = mode;
    }

    /**
     * Only noPubData is kept. It is added to the join, first-packet and leave reports.
     */
    @Override
    public void setDispatchRespond(final JSONObject respond) {
        Logging.i(TAG, "setDispatchRespond");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == respond) {
                    Logging.e(TAG, "setDispatchRespond null parameter");
                    return;
                }
                noPubDataInRoom = respond.optInt("noPubData", 0);
            }
        });
    }

    /**
     * Ignored while a wired headset is plugged in; otherwise set on the main thread.
     */
    @Override
    public int setEnabledSpeakerphone(boolean enabled) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        MainHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (audioManager == null) {
                    Logging.e(TAG, "setEnabledSpeakerphone: mRtcAudioManager is null");
                    return;
                }

                if (audioManager.hasWiredHeadset()) {
                    Logging.i(TAG, "hasWiredHeadset == " + (audioManager.hasWiredHeadset() ? "true" : "false"));
                    return;
                }
                try {
                    audioManager.setSpeakerphoneOn(enabled);
                } catch (Exception e) {
                    Logging.e(TAG, "fail to setEnabledSpeakerphone: " + e.toString());
                }
                Logging.i(TAG, "setEnableSpeakerphone: " + (enabled ? true : false));
            }
        });
        return 0;
    }

    /**
     * Forwarded to the file logger on the engine thread; ignored once the logger is closed.
     */
    @Override
    public void setLogFile(final String path, final Level level) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fileLogger != null) {
                    fileLogger.setLogFile(path, level);
                }
            }
        });
    }

    @Override
    public void setParameters(String parameters) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return;
        }

        Logging.i(TAG, "setParameters: " + parameters);
        try {
            JSONObject json = new JSONObject(parameters);
            if (json.has("useIP")) {
                boolean _useDirectUrl = json.getBoolean("useIP");
                if (_useDirectUrl) {
                    String _signalUrl = json.getString("signalUrl");
                    String _turnUrl = json.getString("turnUrl");
                    // Direct mode needs both urls; otherwise it stays off.
                    if (!_signalUrl.isEmpty() && !_turnUrl.isEmpty()) {
                        signalUrl = _signalUrl;
                        turnUrl = _turnUrl;
                        useDirectUrl = true;
                    } else {
                        useDirectUrl = false;
                    }
                } else {
                    json.put("useIP", false);
                    useDirectUrl = false;
                }
            }
            // ssl
            if (json.has("useSSL")) {
                // useSsl is used by retryConnect and by the urls built from a dispatch reply.
                useSsl = json.getBoolean("useSSL");
                handler.post(() -> {
                    if (signalChannel != null) {
                        signalChannel.setUseSsl(useSsl);
                    }
                });
            }
            // quic
            if (json.has("useQuic")) {
                boolean _useQuic = json.getBoolean("useQuic");
                if (_useQuic) {
                    quicMode = 1;
                } else {
                    quicMode = 0;
                }
                handler.post(() -> {
                    if (signalChannel != null) {
                        signalChannel.setQuicMode(quicMode);
                    }
                });
            }
            // dtls and tcp
            if (json.has("useDtls")) {
                final boolean useDtls = json.getBoolean("useDtls");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (signalChannel != null) {
                            signalChannel.setDisableIceDtls(!useDtls);
                        }
                        if (mediaEngine != null) {
                            mediaEngine.setDisableEncryption(!useDtls);
                        }
                    }
                });
            }
            // enable sdk normal mode
            if (json.has("useNormalMode")) {
                // Read by handleDispatchResponse when it applies the device settings.
                useNormalMode = json.optBoolean("useNormalMode", false);
            }
            // set aec/ns/drc default value
            if (json.has("EnableAec") || json.has("EnableNs") || json.has("EnableDrc")) {
                // Each missing key keeps its current value. All three are then applied to the
                // media engine, whether or not a channel is active.
                aecEnabled = json.optBoolean("EnableAec", aecEnabled);
                nsEnabled = json.optBoolean("EnableNs", nsEnabled);
                drcEnabled = json.optBoolean("EnableDrc", drcEnabled);
                handler.post(() -> {
                    if (mediaEngine != null) {
                        mediaEngine.applyDeviceOptions(aecEnabled, nsEnabled, drcEnabled, gain, playoutGain);
                    }
                });
            }


            // Missing keys count as 0 under optInt, which selects pre. Values other than 0 or 1
            // rebuild the list from the current address set.
            if (json.has("DispatchEnv")) {
                int dispatchEnv = json.optInt("DispatchEnv");
                Logging.i(TAG, "setParameters: DispatchEnv = " + dispatchEnv);
                // 1 selects production, 0 selects pre
                if (dispatchEnv == 1) {
                    currentDispatchAddrs = prodDispatchAddrs;
                } else if (dispatchEnv == 0) {
                    currentDispatchAddrs = preDispatchAddrs;
                }
                // init dispatch public addr
                dispatchAddrs.clear();
                // This list is cleared and refilled in place, so a list passed to
                // setDispatchAddress is changed as well.
                for (String addr : currentDispatchAddrs) {
                    dispatchAddrs.add(addr);
                }
            }
            // enable resample
            if (json.has("DoOutResample")) {
                doOutResample = json.optBoolean("DoOutResample", doOutResample);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the remote user with its start time before the media engine handles the offer, so
     * that onJoinSuccess can compute that user's join delay.
     */
    @Override
    public void subscriberHandleRemoteJsep(long roomId, long userId, String sdp, JSONObject jsep) {
        Logging.i(TAG, "subscriberHandleRemoteJsep --- " + roomId + " -- " + userId);
        handler.post(() -> {
            if (channelInfo == null) {
                return;
            }
            RemoteUserState user = new RemoteUserState();
            user.uid = userId;
            user.joinTimeMs = System.currentTimeMillis();
            remoteUsers.put(roomId, user);
            mediaEngine.handleSubscriberJsep(roomId, userId, sdp, jsep);
        });
    }

    /**
     * The stored observer is cleared only while a media engine exists.
     */
    @Override
    public int unregisterAudioFrameObserver() {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        handler.post(() -> {
            if (mediaEngine != null) {
                mediaEngine.stopAudioFrameObserver();
                frameObserver = null;
            }
        });
        return 0;
    }

    /**
     * Builds a config with volIndicateType 1 and goes through the same role and url checks as the
     * config overload.
     */
    @Override
    public int addPushRtmpStreamUrl(String url, int sampleRate, int channels, int bitRate) {
        if (!isInitialized()) {
            Logging.w(TAG, "LizhiRtcEngine not init");
            return -10;
        }
        // create rtmp config
        RtmpStreamConfig config = new RtmpStreamConfig();
        config.url = url;
        config.sampleRate = sampleRate;
        config.channels = channels;
        config.bitRate = bitRate;
        config.volIndicateType = 1;
        // add rtmp pusher
        return addPushRtmpStreamUrl(config);
    }
}
