/*
 * Runs the audio side of a WebRTC session: one publisher connection that offers the local
 * microphone track, and one answering connection per subscribed remote user. Nearly all work,
 * construction included, is queued on one single-thread executor, so the factory, the connection
 * maps and the publisher state are touched from that thread, and every queued task returns early
 * once destroy has nulled the factory. Signalling comes in through doPublisherJoin,
 * onPublisherRemoteJsep, handleSubscriberJsep and onLeaving, and results go out through
 * PcEventInterface callbacks and EventReporter events. pollStats and updateRemoteAudioStats turn
 * stats and gap timings into quality levels.
 */
package com.dorvinia.lizhifm.dore.internal;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.dorvinia.lizhifm.dore.ILizhiRtcEventHandler;
import com.dorvinia.lizhifm.dore.utilities.EventReporter;
import com.dorvinia.lizhifm.rds.RdsParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.LzAudioProcessingFactory;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtcCertificatePem;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.WebRtcAudioRecord;
import org.webrtc.audio.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * The executor is static, so every instance shares one queue: tasks from two channels run one
 * after another, never at the same time.
 */
public class RtcPcChannel {

    private static final String RTC_PC_CHANNEL_TAG = "RtcPcChannel";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    /**
     * The AEC dump's full path joins the external storage directory, a prefix for the audio mode
     * and this name.
     */
    private static final String CONFIG_AEC_DUMP_FILE = "rtc_audio.aecdump";
    /**
     * Tracing writes to this name under external storage; initFactory starts it and destroy stops
     * it.
     */
    private static final String CONFIG_INTERNAL_TRACER_FILE = "webrtc-trace.txt";

    /**
     * Used to build the device module and the factory, and to reach AudioManager for the dump
     * name.
     */
    private final Context context;
    /**
     * This is the object passed to the constructor, not a copy, so the setters below write into it
     * directly.
     */
    private AudioEncoderConfig config;
    /**
     * Adds nack feedback when munging SDP; subscriptions to a publisher_self feed ignore it.
     */
    private boolean useNack = true;

    // Single executor thread used for all peer connection API calls, so that
    // the peer connection factory is always created and destroyed on the same thread.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until the constructor's task has run and again after destroy. Every queued task and
     * stats callback checks it first.
     */
    PeerConnectionFactory peerConnectionFactory;
    private PeerConnectionFactory.Options peerOptions;
    /**
     * Built once by createConstraints: audioConstraints for the local source, offerConstraints for
     * offers and answers, and optionalConstraints for every createPeerConnection call.
     */
    private MediaConstraints audioConstraints;
    private MediaConstraints offerConstraints;
    private MediaConstraints optionalConstraints;

    /**
     * The single microphone track. muteLocalAudio toggles its enabled flag, and destroy drops the
     * reference.
     */
    private AudioTrack localAudioTrack;
    private IceCandidate lastIceCandidate;
    /**
     * Read only when the audio device module is built during construction.
     */
    private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    /**
     * Checked for null before each use, so the class also runs without a handler.
     */
    PcEventInterface eventHandler;

    /**
     * Built once by initFactory. muteAllRemoteAudio and closeInternal switch its speaker mute, and
     * destroy releases it after the factory.
     */
    private AudioDeviceModule audioDeviceModule;
    /**
     * Created in initFactory and given to the factory builder. The observer, resample and option
     * methods reach it only through queued tasks.
     */
    private LzAudioProcessingFactory audioProcessingFactory;
    /**
     * Maps a remote user id (janusId) to its subscriber handle. Filled in handleSubscriberJsep,
     * cleared per user in onLeaving; closeInternal leaves it untouched.
     */
    private ConcurrentHashMap<Long, Long> userHandles;
    /**
     * Keyed by handle. Holds subscriber states and, after onPublisherRemoteJsep, the publisher
     * state as well.
     */
    private ConcurrentHashMap<Long, PeerState> peerStates;
    /**
     * Created and replaced by createPublisherPeerInternal; null after disposePublisher.
     */
    private PeerState publisherState;
    /**
     * Subscriber connections whose uid equals this id get no remote stats polling.
     */
    private long publisherId;
    /**
     * This and selfLossRate appear only in the fmtp line built by mungeOpusFmtp.
     */
    private int inbandFecLossRate = 50;
    /**
     * Index into PeerConnection.IceTransportsType.values(); a value outside that range throws when
     * the next connection is built. Also copied into every ICE report.
     */
    private int transportPolicy = 1;
    private int selfLossRate = 1;
    /**
     * Time of the last publisher ICE disconnect, or of the first poll without connections; 0 means
     * none pending.
     */
    private long lastDisconnectTime = 0;

    /**
     * Implementation detail: observe ICE & stream changes and react accordingly.
     */
    class PeerObserverImpl implements PeerConnection.Observer {
        final RtcPcChannel channel = RtcPcChannel.this;
        /**
         * Set right after createPeerConnection returns; every handler dereferences it.
         */
        PeerState peerState;

        void setPeerState(PeerState peerState) {
            this.peerState = peerState;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState SIGNALING) {
            Logging.d(RTC_PC_CHANNEL_TAG, "SignalingState: " + SIGNALING + " -- " + peerState.channelId);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            // Handled on the executor so it serializes with the rest of the state; after destroy
            // the event is dropped.
            executor.execute(() -> {
                if (peerConnectionFactory == null) {
                    return;
                }

                Logging.d(RTC_PC_CHANNEL_TAG, "IceConnectionState: " + iceConnectionState + " -- " + (peerState.offerer ? "pub" : "sub"));
                // Only CONNECTED, DISCONNECTED and FAILED cause any action; NEW, CHECKING,
                // COMPLETED and CLOSED are only logged.
                if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                    if (eventHandler != null) {
                        eventHandler.onIceConnected(peerState.channelId);
                    }
                    // iceType is 1 for the publisher (offerer) and 2 for subscribers in every ICE
                    // report.
                    int iceType = 2;
                    if (peerState.offerer) {
                        // A publisher reconnect clears the disconnect timer that would force
                        // quality 6.
                        lastDisconnectTime = 0;
                        iceType = 1;
                    }
                    // The report with iceTimeoutMs goes out only while audioEnabled is set; the
                    // finally clears the flag even when reporting throws, so it is sent once per
                    // setting.
                    if (peerState.audioEnabled) {
                        // Example: a state whose clock was reset at 1000 and that connects at 1450
                        // reports 450. onCreateSuccess has already moved startTime to the moment
                        // the SDP was created, so this span covers ICE only.
                        long iceTime = System.currentTimeMillis() - peerState.startTime;
                        try {
                            try {
                                RdsParam param = RdsParam.create("turnIP", config.turnServer);
                                param.put("iceTimeoutMs", iceTime);
                                param.put("info", "ice connected");
                                param.put("result", 1);
                                param.put("iceType", iceType);
                                param.put("transportPolicy", transportPolicy);
                                EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } finally {
                            peerState.audioEnabled = false;
                        }
                    }
                    // This second report is sent on every CONNECTED event. iceStatus is 0 here, 1
                    // in the disconnect branch and 2 in the failure branch.
                    try {
                        RdsParam param = RdsParam.create("turnIP", config.turnServer);
                        param.put("iceType", peerState.offerer ? 1 : 2);
                        param.put("iceStatus", 0);
                        param.put("handleId", peerState.channelId);
                        param.put("info", "ice connected");
                        param.put("transportPolicy", transportPolicy);
                        EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    if (peerState.offerer) {
                        // Only the publisher's disconnect starts the timer read by
                        // reportLocalAudioStats and pollStats.
                        lastDisconnectTime = System.currentTimeMillis();
                    }
                    if (eventHandler != null) {
                        eventHandler.onIceDisconnected(peerState.channelId);
                    }
                    try {
                        RdsParam param = RdsParam.create("turnIP", config.turnServer);
                        param.put("iceType", peerState.offerer ? 1 : 2);
                        param.put("iceStatus", 1);
                        param.put("handleId", peerState.channelId);
                        param.put("info", "ice disconnected");
                        param.put("transportPolicy", transportPolicy);
                        EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                    if (eventHandler != null) {
                        // ICE failure on any connection surfaces as error 2000; the connection
                        // itself is left open.
                        eventHandler.onPcError(2000, "ICE connection fail");
                    }
                    try {
                        RdsParam param = RdsParam.create("turnIP", config.turnServer);
                        param.put("iceType", peerState.offerer ? 1 : 2);
                        param.put("iceStatus", 2);
                        param.put("handleId", peerState.channelId);
                        param.put("info", "ice failed");
                        param.put("transportPolicy", transportPolicy);
                        EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logging.e(RTC_PC_CHANNEL_TAG, "ICE connection fail");
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Logging.d(RTC_PC_CHANNEL_TAG, "IceConnectionReceiving changed to " + receiving + " -- " + peerState.channelId);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Logging.d(RTC_PC_CHANNEL_TAG, "IceGatheringState: " + iceGatheringState + " -- " + peerState.channelId);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // This method runs on the WebRTC callback thread; only the forward to eventHandler is
            // queued.
            Logging.i(RTC_PC_CHANNEL_TAG, "onIceCandidate - " + peerState.channelId);
            if (eventHandler != null) {
                executor.execute(() -> {
                    if (peerConnectionFactory == null) {
                        return;
                    }
                    eventHandler.onIceCandidate(candidate, peerState.channelId);
                });
            }
            // iceType follows the same rule as in onIceConnectionChange: 1 for the publisher, 2
            // for subscribers. Subscriber candidates are also logged in full.
            int iceType = 2;
            if (peerState.offerer) {
                iceType = 1;
            } else {
                Logging.i(RTC_PC_CHANNEL_TAG, "onIceCandidate: " + candidate.toString());
            }
            // lastIceCandidate is shared by all connections and reset only in closeInternal, so
            // the turnTimeoutMs report fires for the first candidate after construction or after
            // each closeInternal.
            if (lastIceCandidate == null) {
                // Candidates appear only after the local description that onCreateSuccess sets,
                // and that task has already moved startTime, so this span runs from SDP creation
                // to the first candidate. Example: 5000 to 5120 reports 120.
                long pcSetupTimeoutMs = (System.currentTimeMillis() - peerState.startTime);
                try {
                    RdsParam param = RdsParam.create("turnIP", config.turnServer);
                    param.put("iceType", iceType);
                    param.put("turnTimeoutMs", pcSetupTimeoutMs);
                    param.put("info", candidate.sdp);
                    param.put("transportPolicy", transportPolicy);
                    EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            lastIceCandidate = candidate;
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            // Removed candidates go out without a channel id; only the forward is queued.
            if (eventHandler != null) {
                executor.execute(() -> {
                    if (peerConnectionFactory == null) {
                        return;
                    }

                    eventHandler.onIceCandidatesRemoved(candidates);
                });

            }
        }

        @Override
        public void onAddStream(final MediaStream mediaStream) {
            // The log line runs on the callback thread, while the attach waits on the executor, so
            // it is ordered with closeInternal and destroy.
            Logging.i(RTC_PC_CHANNEL_TAG, "onAddStream: " + (peerState.offerer ? "pub" : "sub"));
            executor.execute(() -> {
                if (peerConnectionFactory == null) {
                    return;
                }

                Logging.d(RTC_PC_CHANNEL_TAG, "========onAddStream========");
                Logging.d(RTC_PC_CHANNEL_TAG, "the number of remote audio: " + mediaStream.audioTracks.size());
                Logging.i(RTC_PC_CHANNEL_TAG, "onAddStream: " + peerState.uid);
                // Only a stream with exactly one audio track is attached. The track is stored on
                // the peer state so volume, mute and jitter settings can reach it by uid.
                if (mediaStream.audioTracks.size() == 1) {
                    // A stream with no audio track, or with several, is left unattached, so that
                    // user's volume reads 0 and the per-user controls do nothing.
                    final AudioTrack audioTrack = mediaStream.audioTracks.get(0);
                    if (audioTrack != null) {
                        try {
                            audioTrack.setEnabled(true);
                            peerState.audioTrack = audioTrack;
                            peerState.audioTrack.lzAddSink(new AudioTrackSinkAdapter(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logging.d(RTC_PC_CHANNEL_TAG, "add audio track");
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
            // Renegotiation is not acted on; each connection is negotiated once, by its offer or
            // its answer.
            Logging.d(RTC_PC_CHANNEL_TAG, "onRenegotiationNeeded");
        }

        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            executor.execute(() -> {
                if (peerConnectionFactory == null) {
                    return;
                }
                Logging.i(RTC_PC_CHANNEL_TAG, "onRemoveStream: " + peerState.uid);
                // The sink is removed before the reference is dropped.
                peerState.audioTrack.lzRemoveSink();
                peerState.audioTrack = null;
            });
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
            Logging.d(RTC_PC_CHANNEL_TAG, "onAddTrack: " + mediaStreams[0].toString());
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Logging.d(RTC_PC_CHANNEL_TAG, "New Data channel " + dataChannel.label());
        }
    }

    /**
     * Implementation detail: handle offer creation/signaling and answer setting.
     */
    class SdpObserverImpl implements SdpObserver {
        final RtcPcChannel channel = RtcPcChannel.this;
        /**
         * The last SDP this observer created; onSetSuccess forwards it to signaling.
         */
        private SessionDescription sessionDescription;
        /**
         * Set right after the connection is created. The queued callbacks check it and its
         * connection for null, because the close paths clear them.
         */
        PeerState peerState;

        void setPeerState(PeerState peerState) {
            this.peerState = peerState;
        }

        @Override
        public void onCreateFailure(String error) {
            // Runs on the callback thread. Creation failures are reported as errID 801, set
            // failures as 802.
            Logging.i(RTC_PC_CHANNEL_TAG, "onCreateFailure");
            String msg = "onCreateFailure: " + error;
            Logging.e(RTC_PC_CHANNEL_TAG, msg);
            try {
                RdsParam param = RdsParam.create("janusIP", config.janusIp);
                param.put("errID", 801);
                param.put("errMsg", msg);
                EventReporter.report("EVENT_AUDIO_RTC_ERROR", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            Logging.d(RTC_PC_CHANNEL_TAG, "SDP on create success");
            // The description is copied before being queued and kept for onSetSuccess.
            sessionDescription = new SessionDescription(sdp.type, sdp.description);
            final SessionDescription localSdp = sessionDescription;
            executor.execute(() -> {
                if (peerConnectionFactory == null) {
                    return;
                }

                // A connection closed or disposed between creation and this task is skipped.
                if (peerState == null || peerState.peerConnection == null) {
                    return;
                }
                Logging.d(RTC_PC_CHANNEL_TAG, "Set local SDP from " + localSdp.type);
                long now = System.currentTimeMillis();
                // Reports the time from connection start to SDP creation, then restarts the clock
                // so later ICE timings measure from here.
                RdsParam param = RdsParam.create("pcSetupTimeoutMs", (now - peerState.startTime));
                param.put("iceType", peerState.offerer ? 1 : 2);
                param.put("transportPolicy", transportPolicy);
                EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
                peerState.startTime = now;
                // peerState.observer is this same instance, so onSetSuccess below follows this
                // set.
                peerState.peerConnection.setLocalDescription(peerState.observer, localSdp);
            });
        }

        @Override
        public void onSetFailure(String error) {
            Logging.i(RTC_PC_CHANNEL_TAG, "onSetFailure");
            String msg = "onSetFailure: " + error;
            Logging.e(RTC_PC_CHANNEL_TAG, msg);
            try {
                RdsParam param = RdsParam.create("janusIP", config.janusIp);
                param.put("errID", 802);
                param.put("errMsg", msg);
                EventReporter.report("EVENT_AUDIO_RTC_ERROR", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnectionFactory == null) {
                    return;
                }

                if (peerState == null || peerState.peerConnection == null) {
                    return;
                }
                // One observer receives both set callbacks, so which side was set is inferred from
                // what the connection already holds.
                if (peerState.offerer) {
                    // An offerer without a remote description has just applied its own offer.
                    if (peerState.peerConnection.getRemoteDescription() == null) {
                        // We've just set our local SDP so time to send it.
                        Logging.i(RTC_PC_CHANNEL_TAG, "Local SDP set succesfully -- " + peerState.channelId);
                        if (eventHandler != null) {
                            // This is the copy stored by onCreateSuccess, so the offer sent is the
                            // one WebRTC produced; only the remote answer is rewritten, in
                            // onPublisherRemoteJsep.
                            eventHandler.onLocalDescription(sessionDescription, peerState.channelId);
                        }
                    } else {
                        // We've just set remote description.
                        Logging.i(RTC_PC_CHANNEL_TAG, "Remote SDP set succesfully -- " + peerState.channelId);
                    }
                } else {
                    PeerConnection pc = peerState.peerConnection;
                    // An answerer that has a local description has just applied its answer, which
                    // goes out through onRemoteDescription.
                    if (pc.getLocalDescription() != null) {
                        // We've just set local SDP
                        Logging.i(RTC_PC_CHANNEL_TAG, "answer Local SDP set succesfully -- " + peerState.channelId);
                        if (eventHandler != null) {
                            // For a subscriber this is the answer just created, sent with the
                            // handle as channelId.
                            eventHandler.onRemoteDescription(sessionDescription, peerState.channelId);
                        }
                    } else {
                        // We've just set remote description
                        Logging.i(RTC_PC_CHANNEL_TAG, "answer Remote SDP set succesfully -- " + peerState.channelId);
                        // Once the remote offer is applied the receivers exist, so each gets a
                        // PcObserverAdapter.
                        List<RtpReceiver> receivers = peerState.peerConnection.getReceivers();
                        for (RtpReceiver receiver : receivers) {
                            receiver.SetObserver(new PcObserverAdapter(this));
                        }
                    }
                }
            });
        }
    }

    public RtcPcChannel(Context context, AudioEncoderConfig audioConfig, PcEventInterface eventHandler) {
        // Only these three references are set on the caller thread. Everything else waits for the
        // queued task, so any method called right after construction queues behind it.
        this.context = context;
        this.eventHandler = eventHandler;
        this.config = audioConfig;
        // 初始化
        executor.execute(() -> {
            // Both maps are created inside the task, so only work queued after it reads them.
            peerStates = new ConcurrentHashMap<>();
            userHandles = new ConcurrentHashMap<>();

            // webrtc init
            Logging.i(RTC_PC_CHANNEL_TAG, "Initialize WebRTC.");
            PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(context);
            builder.setEnableInternalTracer(audioConfig.enableInternalTracer);
            // isInjectableLoggerEnabled always returns false in AudioEncoderConfig, so this branch
            // is skipped.
            if (audioConfig.isInjectableLoggerEnabled() && audioConfig.getInjectableLogger() != null) {
                builder.setInjectableLogger(audioConfig.getInjectableLogger(), Logging.Severity.LS_VERBOSE);
            }
            // initialize must run before the factory is built; the native library is loaded by the
            // name lz_rtc_sdk.
            PeerConnectionFactory.initialize(builder.setNativeLibraryName("lz_rtc_sdk").createInitializationOptions());
            peerOptions = new PeerConnectionFactory.Options();
            // The options are kept so later setOptions calls in createPublisherConnection and
            // handleSubscriberJsep reapply them, including a disableEncryption change.
            peerOptions.disableNetworkMonitor = true;

            // initFactory must run first: it builds audioConstraints and the factory the local
            // track is created from.
            initFactoryInternal(peerOptions);
            createLocalAudioTrack();
        });
    }

    void initFactoryInternal(PeerConnectionFactory.Options options) {
        initFactory(options);
    }

    /**
     * Needs audioConstraints and peerConnectionFactory from initFactory. The single local track is
     * shared by publisher connections and re-enabled by closeInternal.
     */
    private AudioTrack createLocalAudioTrack() {
        // The source takes audioConstraints now, so disableAudioProcessing is fixed for the life
        // of this channel.
        AudioSource audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        // A fixed literal id; createLocalAudioTrack runs only in the constructor's task, so there
        // is one local track per channel.
        String trackId = "ARDAMSa0";
        localAudioTrack = peerConnectionFactory.createAudioTrack(trackId, audioSource);
        localAudioTrack.setEnabled(true);
        return localAudioTrack;
    }

    /**
     * offerConstraints serve both publisher offers and subscriber answers: receive audio, no
     * video. With disableAudioProcessing the four processing keys go to the local audio source as
     * mandatory false.
     */
    private void createConstraints() {
        // create optionalConstraints
        optionalConstraints = new MediaConstraints();
        // Passed as an optional constraint to every createPeerConnection call, for publisher and
        // subscribers alike.
        optionalConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        audioConstraints = new MediaConstraints();
        if (config.disableAudioProcessing) {
            Logging.d(RTC_PC_CHANNEL_TAG, "Disabling audio processing");
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }
        // create sdpConstraints
        offerConstraints = new MediaConstraints();
        offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
    }

    private void createPublisherConnection() {
        // Queued before the offer task in doPublisherJoin, so the connection exists when
        // createPublisherOffer runs.
        executor.execute(() -> {
            // A null factory is reported as errID 6 and nothing is built; the offer task queued
            // next returns at its own factory check.
            if (peerConnectionFactory == null) {
                Logging.e(RTC_PC_CHANNEL_TAG, "Fail to create PeerConnectionFactory!!!");
                try {
                    RdsParam param = RdsParam.create("janusIP", config.janusIp);
                    param.put("errID", 6);
                    param.put("errMsg", "Fail to create PeerConnectionFactory!!!");
                    EventReporter.report("EVENT_AUDIO_RTC_ERROR", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Reapplies options so a disableEncryption change made since construction takes effect
            // for this connection.
            peerConnectionFactory.setOptions(peerOptions);
            // This disposes any previous publisher and sets publisherState to the new one before
            // it returns.
            PeerConnection pubPC = createPublisherPeerInternal();

            // createPeerConnection can return null; then no track, no sender and no dump are set
            // up.
            if (pubPC != null) {
                // The sender is kept for sendExtraInfo and the local audio level readers.
                publisherState.rtpSender = pubPC.addTrack(localAudioTrack);

                if (config.enableAecDump) {
                    try {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        AudioManager audio_manager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
                        String filePrefix = "";
                        // The dump name records whether the device was in communication mode when
                        // the dump started; an existing file is truncated.
                        if (audio_manager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                            filePrefix = "comm_mode_";
                        } else {
                            filePrefix = "normal_mode_";
                        }
                        // Example: in communication mode the dump goes to the external storage
                        // directory followed by comm_mode_rtc_audio.aecdump.
                        String fullPath = path + File.separator + filePrefix + CONFIG_AEC_DUMP_FILE;
                        ParcelFileDescriptor aecDumpFileDescriptor =
                                ParcelFileDescriptor.open(new File(fullPath), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_CREATE);
                        // detachFd hands the descriptor to the native dump, so the Java wrapper no
                        // longer owns it. The dump runs until destroy calls stopAecDump.
                        peerConnectionFactory.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
                        Logging.d(RTC_PC_CHANNEL_TAG, "start aec dump " + fullPath);
                    } catch (IOException e) {
                        Logging.e(RTC_PC_CHANNEL_TAG, "Can not open aecdump file", e);
                    }
                }
            }
        });
    }

    private PeerConnection createPublisherPeerInternal() {
        Logging.i(RTC_PC_CHANNEL_TAG, "createPublisherPeerInternal");
        // Any earlier publisher connection is disposed before the new state replaces it.
        disposePublisher();

        publisherState = new PeerState();
        // This start time is the baseline for the first pcSetupTimeoutMs report in
        // onCreateSuccess.
        publisherState.startTime = System.currentTimeMillis();
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // The plain and the TCP variant of the same TURN server are both offered.
        PeerConnection.IceServer iceServer = new PeerConnection.IceServer(config.turnServer, "<turn-username>", "<turn-password>");
        iceServers.add(iceServer);
        iceServer = new PeerConnection.IceServer(config.turnServer + "?transport=tcp", "<turn-username>", "<turn-password>");
        iceServers.add(iceServer);

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // ICE transport policy as configured.
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.values()[transportPolicy];
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // Use an RSA certificate.
        rtcConfig.certificate = RtcCertificatePem.generateCertificate(PeerConnection.KeyType.RSA, 100000);

        // Create peerConnection
        PeerObserverImpl pcObserver = new PeerObserverImpl();
        SdpObserverImpl sdpObserver = new SdpObserverImpl();
        final PeerConnection pc =
                peerConnectionFactory.createPeerConnection(rtcConfig, optionalConstraints, pcObserver);
        // channelId and uid stay 0, and the state stays out of peerStates, until
        // onPublisherRemoteJsep sets them.
        publisherState.channelId = 0;
        publisherState.uid = 0;
        publisherState.observer = sdpObserver;
        publisherState.peerConnection = pc;
        // offerer true marks this state as the publisher in every observer branch and in
        // pollStats.
        publisherState.offerer = true;
        pcObserver.setPeerState(publisherState);
        sdpObserver.setPeerState(publisherState);

        Logging.d(RTC_PC_CHANNEL_TAG, "Peer connection created.");
        return pc;
    }

    /**
     * The shown caller passes offerer false; only an offerer would get the local track and the AEC
     * dump.
     */
    private PeerConnection createPeerConnectionInternal(long channelId, long janusId, boolean offerer) {
        // Create peerConnectionFactory
        if (peerConnectionFactory == null) {
            Logging.e(RTC_PC_CHANNEL_TAG, "Fail to create PeerConnectionFactory!!!");
            try {
                RdsParam param = RdsParam.create("janusIP", config.janusIp);
                param.put("errID", 6);
                param.put("errMsg", "Fail to create PeerConnectionFactory!!!");
                EventReporter.report("EVENT_AUDIO_RTC_ERROR", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        // Initialize PeerConnection
        PeerConnection pc = createPeerConnection(channelId, janusId, offerer);
        if (offerer) {
            Logging.d(RTC_PC_CHANNEL_TAG, "Create local media stream");
            pc.addTrack(localAudioTrack);

            if (config.enableAecDump) {
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    AudioManager audio_manager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
                    String filePrefix = "";
                    if (audio_manager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        filePrefix = "comm_mode_";
                    } else {
                        filePrefix = "normal_mode_";
                    }
                    String fullPath = path + File.separator + filePrefix + CONFIG_AEC_DUMP_FILE;
                    ParcelFileDescriptor aecDumpFileDescriptor =
                            ParcelFileDescriptor.open(new File(fullPath), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_CREATE);
                    peerConnectionFactory.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
                    Logging.d(RTC_PC_CHANNEL_TAG, "start aec dump " + fullPath);
                } catch (IOException e) {
                    Logging.e(RTC_PC_CHANNEL_TAG, "Can not open aecdump file", e);
                }
            }
        }
        return pc;
    }

    private void initFactory(PeerConnectionFactory.Options options) {
        // Constraints come first because createLocalAudioTrack uses audioConstraints after this
        // returns.
        createConstraints();

        // Tracing needs enableInternalTracer both at initialize in the constructor and here, and
        // destroy stops it under the same flag.
        if (config.enableInternalTracer) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CONFIG_INTERNAL_TRACER_FILE;
            PeerConnectionFactory.startInternalTracingCapture(path);
        }

        // OpenSL ES usage.
        if (!config.useOpenSLES) {
            Logging.d(RTC_PC_CHANNEL_TAG, "Disable OpenSL ES audio even if device supports it");
            // This is a static setting, so it applies to the whole process, not just this channel.
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true /* enable */);
        } else {
            Logging.d(RTC_PC_CHANNEL_TAG, "Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }

        // The flags are inverted: disableBuiltInAec true asks WebRTC to use its own software
        // canceller instead of the device's. AGC and NS below follow the same pattern.
        if (config.disableBuiltInAec) {
            Logging.d(RTC_PC_CHANNEL_TAG, "Disable built-in AEC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            Logging.d(RTC_PC_CHANNEL_TAG, "Enable built-in AEC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }
        if (config.disableBuiltInAgc) {
            Logging.d(RTC_PC_CHANNEL_TAG, "Disable built-in AGC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        } else {
            Logging.d(RTC_PC_CHANNEL_TAG, "Enable built-in AGC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }
        if (config.disableBuiltInNs) {
            Logging.d(RTC_PC_CHANNEL_TAG, "Disable built-in NS even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            Logging.d(RTC_PC_CHANNEL_TAG, "Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }

        // Create ADM.
        audioDeviceModule = createAudioDeviceModule2();
        // Create LzAudioProcessingFactory.
        audioProcessingFactory = new LzAudioProcessingFactory();

        // Create peer connection factory.
        this.peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(audioDeviceModule)
                .setAudioProcessingFactory(audioProcessingFactory)
                .createPeerConnectionFactory();

        // By now the device module has been built from config.sampleRate, channelMode and the AEC
        // and NS flags. Later changes to those fields do not reach capture and playout in this
        // channel.
        Logging.d(RTC_PC_CHANNEL_TAG, "Peer connection factory created.");
    }

    private PeerConnection createPeerConnection(long channelId, long uid, boolean offerer) {
        Logging.d(RTC_PC_CHANNEL_TAG, "Create peer connection.");
        Logging.d(RTC_PC_CHANNEL_TAG, config.turnServer);
        PeerState peerState = new PeerState();
        // For a subscriber, the first timing report comes when its answer is created, measured
        // from this point.
        peerState.startTime = System.currentTimeMillis();
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // These are the same two TURN entries as the publisher's, read from config.turnServer as
        // it is now, so setTurnServer affects only connections created afterwards.
        PeerConnection.IceServer iceServer = new PeerConnection.IceServer(config.turnServer, "<turn-username>", "<turn-password>");
        iceServers.add(iceServer);
        iceServer = new PeerConnection.IceServer(config.turnServer + "?transport=tcp", "<turn-username>", "<turn-password>");
        iceServers.add(iceServer);

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.values()[transportPolicy];
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        rtcConfig.certificate = RtcCertificatePem.generateCertificate(PeerConnection.KeyType.RSA, 100000);

        // Create peerConnection
        PeerObserverImpl pcObserver = new PeerObserverImpl();
        SdpObserverImpl sdpObserver = new SdpObserverImpl();
        final PeerConnection pc =
                peerConnectionFactory.createPeerConnection(rtcConfig, optionalConstraints, pcObserver);
        peerState.channelId = channelId;
        // uid is the janusId passed in, the same key that userHandles uses and that remote stats
        // reports send as remoteUserID.
        peerState.uid = uid;
        peerState.observer = sdpObserver;
        peerState.peerConnection = pc;
        peerState.offerer = offerer;
        Logging.d(RTC_PC_CHANNEL_TAG, "pcMap put " + channelId);
        // The state is registered under channelId before the observers receive it; an entry with
        // the same channelId is replaced in the map.
        peerStates.put(channelId, peerState);
        pcObserver.setPeerState(peerState);
        sdpObserver.setPeerState(peerState);

        Logging.d(RTC_PC_CHANNEL_TAG, "Peer connection created.");
        return pc;
    }

    private void setRemoteDescription(final long channelId, final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }
            // An unknown channelId is ignored without a report.
            if (peerStates.containsKey(channelId)) {
                // A null connection here means the entry outlived its connection, for example an
                // older publisher state left in the map after createPublisherPeerInternal disposed
                // it.
                PeerConnection peerConnection = peerStates.get(channelId).peerConnection;
                SdpObserverImpl observer = peerStates.get(channelId).observer;
                if (peerConnection == null) {
                    Logging.e(RTC_PC_CHANNEL_TAG, "setRemoteDescription: peerConnection is null");
                    try {
                        RdsParam param = RdsParam.create("janusIP", config.janusIp);
                        param.put("errID", 6);
                        param.put("errMsg", "setRemoteDescription: peerConnection is null");
                        EventReporter.report("EVENT_AUDIO_RTC_ERROR", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // For the publisher, onSetSuccess then sees an offerer that already has a remote
                // description, and only logs.
                peerConnection.setRemoteDescription(observer, sdp);
            }
        });
    }

    private Map<String, String> statsToMap(StatsReport report) {
        Map<String, String> stats = new HashMap<>();
        // A name that repeats keeps its last value.
        for (StatsReport.Value value : report.values) {
            stats.put(value.name, value.value);
        }
        return stats;
    }

    /**
     * Appends ;stereo=channelCount to the fmtp line of payload type 111 and, when useNack is set,
     * adds an rtcp-fb nack line right after it. Example: "a=fmtp:111 minptime=10" becomes
     * "a=fmtp:111 minptime=10;stereo=1" for channelMode 1. Every line, the last included, is
     * written back with a CRLF ending.
     */
    private String mungeOpusStereo(String sdpDescription, int channelCount, boolean useNack) {
        // The split is on CRLF only: a description with bare LF endings stays one line and only
        // gains a trailing CRLF.
        String lines[] = sdpDescription.split("\r\n");
        String lineSeparator = "\r\n";
        String nackString = useNack ? "a=rtcp-fb:111 nack" + lineSeparator : "";
        String newSdpDescription = "";
        for (int i = 0; i < lines.length; ++i) {
            // indexOf equal to 0 means the line starts with the prefix; fmtp lines of other
            // payloads pass through unchanged.
            if (lines[i].indexOf("a=fmtp:111") == 0) {
                newSdpDescription += lines[i]
                        + String.format(Locale.ENGLISH, ";stereo=%d", channelCount)
                        + lineSeparator
                        + nackString;
            } else {
                newSdpDescription += lines[i] + lineSeparator;
            }
        }
        return newSdpDescription;
    }

    /**
     * Inserts right after the rtpmap line of payload 111 the transport-cc and nack feedback lines
     * (when useNack) and a full fmtp line built from the arguments. Any fmtp:111 line already in
     * origin is passed through unchanged. Example: 48000, 64000, DTX 0 and mono give
     * maxplaybackrate=48000;maxaveragebitrate=64000;usedtx=0;stereo=0.
     */
    private String mungeOpusFmtp(String origin, int maxPlaybackRate, int maxAverageBitrate, int useDtx, int channelCount, boolean useNack) {
        String lines[] = origin.split("\r\n");
        // transport-cc and nack are added together or not at all.
        String nackString = useNack ? "a=rtcp-fb:111 transport-cc" + "\r\n" + "a=rtcp-fb:111 nack" + "\r\n" : "";
        // The two loss-rate values come from fields, not arguments; with the defaults they add
        // setlossrateself=1 and inbandfeclossrate=50.
        String extraFmtp = nackString + String.format(Locale.ENGLISH,
                "a=fmtp:111 minptime=10;useinbandfec=1;maxplaybackrate=%d;maxaveragebitrate=%d;usedtx=%d;stereo=%d;setlossrateself=%d;inbandfeclossrate=%d;",
                maxPlaybackRate, maxAverageBitrate, useDtx, channelCount, selfLossRate, inbandFecLossRate);
        String newSdpDescription = "";
        for (int index = 0; index < lines.length; index++) {
            newSdpDescription += lines[index] + "\r\n";
            // Every rtpmap:111 line gets the block, so a description without one comes back
            // unchanged except for its line endings.
            if (lines[index].indexOf("a=rtpmap:111") == 0) {
                // extraFmtp ends without CRLF, so the CRLF added here ends the fmtp line;
                // nackString already carries its own endings.
                newSdpDescription += extraFmtp + "\r\n";
            }
        }
        return newSdpDescription;
    }

    /**
     * 更新本地端音频丢包通话质量
     *
     * @param fractionLost 丢包率
     * @param now          当前时间
     */
    private void reportLocalAudioStats(double fractionLost, long now) {
        // The bounds are inclusive: exactly 4.0 gives 1, exactly 90.0 gives 5, and 90.1 gives 6.
        int quality;
        // fractionLost is a percentage from reportSendStats; for example 5.5 falls in the second
        // band and yields 2.
        if (fractionLost <= 4.0) {
            quality = 1;
        } else if (fractionLost <= 8.0) {
            quality = 2;
        } else if (fractionLost <= 10.0) {
            quality = 3;
        } else if (fractionLost <= 20.0) {
            quality = 4;
        } else if (fractionLost <= 90.0) {
            quality = 5;
        } else {
            quality = 6;
        }
        // A publisher ICE disconnect older than 4000 ms forces the worst quality whatever the
        // loss. lastDisconnectTime returns to 0 when the publisher reconnects or
        // closeAndReset(true) runs.
        if (lastDisconnectTime != 0 && now - lastDisconnectTime > 4000) {
            quality = 6;
        }
        ILizhiRtcEventHandler.LocalAudioStats stats = new ILizhiRtcEventHandler.LocalAudioStats();
        // The quality level travels in the numChannels field.
        stats.numChannels = quality;
        if (eventHandler != null) {
            eventHandler.onLocalAudioStats(stats);
        }
    }

    /**
     * 更新远端音频流通话质量
     *
     * @param peerState 远端话权信息
     * @param calcSize  包大小
     */
    void updateRemoteAudioStats(PeerState peerState, int calcSize) {
        long now = System.currentTimeMillis();
        // A zero timestamp means the stream hasn't been seen yet, so the first call starts both
        // windows at now and emits nothing.
        if (peerState.lastSyncTime == 0) {
            peerState.lastSyncTime = now;
        }
        if (peerState.renderTime == 0) {
            peerState.renderTime = now;
        }
        long period = now - peerState.lastSyncTime;
        long period2 = now - peerState.renderTime;
        // Every 2 s the gap time becomes a percentage of the window. An interval still open at
        // this point is counted up to now and then cleared, so its remainder reaches the next
        // window only if a new 384000 call reopens it. Example: 300 ms of gaps in a 2000 ms window
        // gives 15%, which is quality 4.
        if (period >= 2000) {
            if (peerState.lastPacketTime != 0) {
                long diffTime = System.currentTimeMillis() - peerState.lastPacketTime;
                if (diffTime >= 20) {
                    peerState.lastStatsTime += diffTime;
                }
            }
            // Only windows with at least 80 ms of gap feed the 10 s frozen-rate total.
            if (peerState.lastStatsTime >= 80) {
                peerState.totalDelay += peerState.lastStatsTime;
            }
            // Example: 150 ms of gaps in a 2010 ms window gives 15000 / 2010 = 7.46; adding 0.5
            // and truncating gives 7, which is quality 2.
            int delayPct = (int) ((1.0 * peerState.lastStatsTime * 100 / period) + 0.5);
            peerState.lastPacketTime = 0;
            peerState.lastStatsTime = 0;
            // The window restarts from now, not from the old start plus 2000, so windows shift by
            // however late the call came.
            peerState.lastSyncTime = now;
            // Quality starts at 6 and is lowered by band; above 90% it stays 6.
            int quality = 6;
            if (delayPct <= 4) {
                quality = 1;
            } else if (delayPct <= 8) {
                quality = 2;
            } else if (delayPct <= 10) {
                quality = 3;
            } else if (delayPct <= 20) {
                quality = 4;
            } else if (delayPct <= 90) {
                quality = 5;
            }
            ILizhiRtcEventHandler.RemoteAudioStats remoteAudioStats = new ILizhiRtcEventHandler.RemoteAudioStats();
            // delay carries the gap percentage, not a time.
            remoteAudioStats.uid = peerState.uid;
            remoteAudioStats.quality = quality;
            remoteAudioStats.delay = delayPct;
            if (eventHandler != null) {
                eventHandler.onRemoteAudioStats(remoteAudioStats);
            }
        }
        // Every 10 s the accumulated gap time becomes frozenRate, e.g. 500 ms in 10000 ms rounds
        // to 5. period2 runs from renderTime, independent of the 2 s window.
        if (period2 >= 10000) {
            int failRate = (int) ((peerState.totalDelay * 100 * 1.0 / period2) + 0.5);
            peerState.totalDelay = 0;
            peerState.renderTime = now;
            try {
                RdsParam param = RdsParam.create("remoteUserID", peerState.uid);
                param.put("frozenRate", failRate);
                EventReporter.report("EVENT_AUDIO_RTC_STATUS", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A call with calcSize 384000 opens a gap interval unless the stream was paused through
        // setRemoteStreamPaused. Only the first such call of a run sets the start, so a run of
        // them counts as one interval. Any other size closes the open interval and adds its length
        // to lastStatsTime when it lasted at least 20 ms.
        if (calcSize == 384000) {
            if (!peerState.closed) {
                if (peerState.lastPacketTime == 0) {
                    peerState.lastPacketTime = System.currentTimeMillis();
                }
            } else {
                peerState.lastPacketTime = 0;
            }
        } else {
            if (peerState.lastPacketTime != 0) {
                long diffTime = System.currentTimeMillis() - peerState.lastPacketTime;
                peerState.lastPacketTime = 0;
                if (diffTime >= 20) {
                    peerState.lastStatsTime += diffTime;
                }
            }
        }
    }

    private void closeInternal() {
        Logging.i(RTC_PC_CHANNEL_TAG, "closeInternal");
        if (audioDeviceModule != null) {
            // Speaker mute and the local track are reset so a later session starts unmuted.
            audioDeviceModule.setSpeakerMute(false);
        }
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(true);
        }
        // The publisher is disposed first; its peerStates entry then has a null connection and the
        // loop skips it.
        disposePublisher();
        if (peerStates != null) {
            // Every state with a live connection has its track disabled and its connection
            // disposed. A failure is printed and the reference nulled anyway, so the loop always
            // reaches every entry.
            for (Map.Entry<Long, PeerState> it : peerStates.entrySet()) {
                PeerState peerState = it.getValue();
                if (peerState != null) {
                    peerState.observer = null;
                    if (peerState.peerConnection != null) {
                        if (null != peerState.audioTrack) {
                            try {
                                peerState.audioTrack.setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                peerState.audioTrack = null;
                            }
                        }
                        try {
                            peerState.peerConnection.dispose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            peerState.peerConnection = null;
                        }
                    }
                }

            }
            // userHandles is kept, so lookups by uid can still find a handle whose state is gone;
            // each of them checks containsKey.
            peerStates.clear();
        }
        // Resetting this re-arms the first-candidate report in onIceCandidate.
        lastIceCandidate = null;
    }

    private void closePeerConnection(long channelId) {
        Logging.i(RTC_PC_CHANNEL_TAG, "closePeerConnection");
        // Only the map entry is cleared here; onLeaving removes the userHandles entry.
        if (peerStates.containsKey(channelId)) {
            PeerState peerState = peerStates.get(channelId);
            PeerConnection pc = peerState.peerConnection;
            if (pc != null) {
                try {
                    pc.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    peerState.peerConnection = null;
                }
            }
            // Removing the entry means pollStats, the volume reads and the per-user controls stop
            // seeing this handle right away.
            peerState.observer = null;
            peerState.audioTrack = null;
            peerStates.remove(channelId);
        }
    }

    private void reportRemoteStats(PeerState peerState, StatsReport[] statsReports, String janusIp) {
        // Runs on the stats callback thread; a connection closed since the poll was issued is
        // skipped.
        if (peerState == null || peerState.peerConnection == null) {
            return;
        }
        for (StatsReport report : statsReports) {
            // Only the first receive-side ssrc report is used; the method returns after reporting
            // it.
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {

                Map<String, String> stats = statsToMap(report);
                // bytesReceived is sent as the report's cumulative total, not as a delta.
                String bytesReceivedStr = stats.get("bytesReceived");
                // Fields that are missing or not numeric are reported as 0.
                long bytesReceived = 0;
                if (bytesReceivedStr != null) {
                    try {
                        bytesReceived = Long.parseLong(bytesReceivedStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A missing key or a value that is not an integer leaves 0.
                String jitterBufferMsStr = stats.get("googJitterBufferMs");
                int jitterBufferMs = 0;
                if (jitterBufferMsStr != null) {
                    try {
                        jitterBufferMs = Integer.parseInt(jitterBufferMsStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                String packetsLostStr = stats.get("packetsLost");
                String packetsReceivedStr = stats.get("packetsReceived");
                double downLossRate = 0.0d;
                if (packetsLostStr != null && packetsReceivedStr != null) {
                    try {
                        long packetsLost = Long.parseLong(packetsLostStr);
                        long packetsReceived = Long.parseLong(packetsReceivedStr);
                        // The packetsSent and bytesReceived fields of PeerState hold the previous
                        // cumulative packetsLost and packetsReceived here, so the rate covers only
                        // the interval since the last poll. Example: lost 10 to 15 and received
                        // 1000 to 1100 gives 5.0%. A negative loss delta or no new packets yields
                        // 0, but the baselines still move forward.
                        long fractionLost = (packetsLost - peerState.packetsSent);
                        long total = (packetsReceived - peerState.bytesReceived);
                        if (fractionLost >= 0L && total > 0) {
                            downLossRate = fractionLost * 100.0f / total;
                        }
                        peerState.packetsSent = packetsLost;
                        peerState.bytesReceived = packetsReceived;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                // Parsed as a double, so a fractional value keeps its fraction.
                String totalSamplesDurationStr = stats.get("totalSamplesDuration");
                double remoteCurDurationSec = 0;
                if (totalSamplesDurationStr != null) {
                    try {
                        remoteCurDurationSec = Double.parseDouble(totalSamplesDurationStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Parsed with Long.parseLong, so a value with a fraction fails and is reported as
                // 0.
                String packetStuckTimeStr = stats.get("packetStuckTime");
                long remoteStuckDurationMs = 0;
                if (packetStuckTimeStr != null) {
                    try {
                        remoteStuckDurationMs = Long.parseLong(packetStuckTimeStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // janusIp here is the argument given to pollStats, not config.janusIp.
                    RdsParam param = RdsParam.create("janusIP", janusIp);
                    param.put("remoteUserID", peerState.uid);
                    param.put("bytesReceived", bytesReceived);
                    param.put("jitterBufferMs", jitterBufferMs);
                    param.put("downLossRate", downLossRate);
                    param.put("remoteCurDurationSec", remoteCurDurationSec);
                    param.put("remoteStuckDurationMs", remoteStuckDurationMs);
                    EventReporter.report("EVENT_AUDIO_RTC_STATUS", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    private void disposePublisher() {
        // The connection reference is nulled even when dispose throws, so a second call does
        // nothing.
        if (publisherState != null) {
            // If onPublisherRemoteJsep entered this state in peerStates, that entry stays in the
            // map with a null connection until closeInternal clears the map or a new publisher
            // replaces the entry.
            publisherState.observer = null;
            if (publisherState.peerConnection != null) {
                // Only onAddStream fills audioTrack, so the publisher has one only if its
                // connection reported a remote stream.
                if (publisherState.audioTrack != null) {
                    try {
                        publisherState.audioTrack.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        publisherState.audioTrack = null;
                    }
                }
                try {
                    publisherState.peerConnection.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    publisherState.peerConnection = null;
                }
            }
            publisherState = null;
        }
    }

    private void reportSendStats(PeerState peerState, StatsReport[] statsReports, String janusIp) {
        if (peerState == null || peerState.peerConnection == null) {
            return;
        }

        for (StatsReport report : statsReports) {
            // As in reportRemoteStats, only the first send-side ssrc report is used.
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
                Map<String, String> stats = statsToMap(report);

                double upRateKBps = 0.0;
                String bytesSentStr = stats.get("bytesSent");
                if (bytesSentStr != null) {
                    try {
                        long bytesSent = Long.parseLong(bytesSentStr);
                        // bytesSent is cumulative, so the delta since the previous poll is divided
                        // by 2048: 20480 new bytes give 10.0. The first poll measures from 0.
                        upRateKBps = (bytesSent - peerState.bytesSent) * 1.0f / 2048;
                        peerState.bytesSent = bytesSent;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                double upLostRate = 0.0;
                String packetsLostStr = stats.get("packetsLost");
                String packetsSendStr = stats.get("packetsSent");
                if (packetsLostStr != null && packetsSendStr != null) {
                    try {
                        long packetsLost = Long.parseLong(packetsLostStr);
                        long packetsSend = Long.parseLong(packetsSendStr);
                        // Same counter reuse as in reportRemoteStats: packetsSent holds the
                        // previous packetsLost and bytesReceived the previous packetsSent. Lost 2
                        // to 4 over sent 500 to 600 gives 2.0%.
                        long fractionLost = (packetsLost - peerState.packetsSent);
                        long total = (packetsSend - peerState.bytesReceived);
                        if (fractionLost >= 0L && total > 0) {
                            upLostRate = fractionLost * 100.0f / total;
                        } else {
                            upLostRate = 0.0;
                        }
                        peerState.packetsSent = packetsLost;
                        peerState.bytesReceived = packetsSend;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                double localCurDurationSec = 0;
                String totalSamplesDurationStr = stats.get("totalSamplesDuration");
                if (totalSamplesDurationStr != null) {
                    try {
                        localCurDurationSec = Double.parseDouble(totalSamplesDurationStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                long rttMs = 0;
                String rttStr = stats.get("googRtt");
                if (rttStr != null) {
                    try {
                        rttMs = Long.parseLong(rttStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // now is taken once and drives both the disconnect check in reportLocalAudioStats
                // and the 10 s limit below.
                long now = System.currentTimeMillis();
                // Local quality is pushed on every poll, while the status event below goes out at
                // most once per 10 s.
                reportLocalAudioStats(upLostRate, now);
                // For the publisher, packetsReceived holds the time of the last upload report.
                if (now - peerState.packetsReceived > 10000) {
                    peerState.packetsReceived = now;
                    try {
                        RdsParam param = RdsParam.create("janusIP", janusIp);
                        param.put("upRateKBps", upRateKBps);
                        param.put("upLostRate", upLostRate);
                        // Only one RTT sample is available, so it serves as both average and
                        // maximum; 0 or unparsable values are left out.
                        if (rttMs > 0) {
                            param.put("aveRttMs", rttMs);
                            param.put("maxRttMs", rttMs);
                        }
                        param.put("localCurDurationSec", localCurDurationSec);
                        EventReporter.report("EVENT_AUDIO_RTC_STATUS", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
        }
    }

    private void createPublisherOffer() {
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            // Without a publisher connection the offer is skipped with only a log line.
            PeerConnection pc = publisherState != null ? publisherState.peerConnection : null;
            if (pc != null) {
                // The observer's onCreateSuccess then sets the offer locally, and once it is set,
                // onSetSuccess sends it out.
                pc.createOffer(publisherState.observer, offerConstraints);
            } else {
                Logging.i(RTC_PC_CHANNEL_TAG, "pubRtcConnection is null");
            }
        });
    }

    private AudioDeviceModule createAudioDeviceModule2() {
        if (config.useOpenSLES) {
            // The Java device module is built whatever this flag says.
            Logging.w(RTC_PC_CHANNEL_TAG, "External OpenSLES ADM not implemented yet.");
        }
        JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Logging.e(RTC_PC_CHANNEL_TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                if (eventHandler == null) {
                    return;
                }
                // Record errors are forwarded on the executor as 200, 201 and 202, track errors
                // below as 203, 204 and 205.
                executor.execute(() -> eventHandler.onPcError(200, errorMessage));
            }

            @Override
            public void onWebRtcAudioRecordStartError(
                    JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Logging.e(RTC_PC_CHANNEL_TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                if (eventHandler == null) {
                    return;
                }
                // Start errors put the error code in front of the message; the track start error
                // at 204 sends only the message.
                executor.execute(() -> eventHandler.onPcError(201, errorCode + ":" + errorMessage));

            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Logging.e(RTC_PC_CHANNEL_TAG, "onWebRtcAudioRecordError: " + errorMessage);
                if (eventHandler == null) {
                    return;
                }
                executor.execute(() -> eventHandler.onPcError(202, errorMessage));
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                Logging.e(RTC_PC_CHANNEL_TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                if (eventHandler == null) {
                    return;
                }
                executor.execute(() -> eventHandler.onPcError(203, errorMessage));
            }

            @Override
            public void onWebRtcAudioTrackStartError(
                    JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Logging.e(RTC_PC_CHANNEL_TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                if (eventHandler == null) {
                    return;
                }
                executor.execute(() -> eventHandler.onPcError(204, errorMessage));
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                Logging.e(RTC_PC_CHANNEL_TAG, "onWebRtcAudioTrackError: " + errorMessage);
                if (eventHandler == null) {
                    return;
                }
                executor.execute(() -> eventHandler.onPcError(205, errorMessage));
            }
        };

        // channelMode 1 selects stereo capture and playout; any other value is mono.
        boolean useStereoMode = config.channelMode == 1;

        // The hardware AEC and NS switches follow the inverse of the disable flags; the builder is
        // given no AGC switch.
        return JavaAudioDeviceModule.builder(context)
                .setSampleRate(config.sampleRate)
                .setAudioSource(audioSource)
                .setUseHardwareAcousticEchoCanceler(!config.disableBuiltInAec)
                .setUseHardwareNoiseSuppressor(!config.disableBuiltInNs)
                .setAudioRecordErrorCallback(errorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .setUseStereoInput(useStereoMode)
                .setUseStereoOutput(useStereoMode)
                .createAudioDeviceModule();
    }

    public void sendExtraInfo(final byte[] data) {
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            // Dropped when no publisher sender exists yet.
            if (publisherState != null && publisherState.rtpSender != null) {
                // The bytes go to the sender that createPublisherConnection stored when it added
                // the local track.
                publisherState.rtpSender.addExtraInfoToRtp(data);
            }
        });
    }

    public void setAudioBitrate(int bitrate) {
        // Read when the next publisher remote SDP is munged.
        config.audioBitrate = bitrate;
    }

    public void setAudioQuality(int quality) {
        // Quality 1 to 3 give 32, 64 and 128 kbps mono, 4 gives 128 kbps stereo, any other value
        // 128 kbps mono. Both values are read when SDP is next munged.
        switch (quality) {
            case 1:
                config.audioBitrate = 32_000;
                config.channelMode = 0;
                break;
            case 2:
                config.audioBitrate = 64_000;
                config.channelMode = 0;
                break;
            case 3:
                config.audioBitrate = 128_000;
                config.channelMode = 0;
                break;
            case 4:
                config.audioBitrate = 128_000;
                config.channelMode = 1;
                break;
            default:
                config.audioBitrate = 128_000;
                config.channelMode = 0;
                break;
        }
    }

    public void setAudioSource2(int profile) {
        // 1 selects voice communication, anything else the plain microphone. Read only in
        // createAudioDeviceModule2, which runs once during construction.
        if (profile == 1) {
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else {
            audioSource = MediaRecorder.AudioSource.MIC;
        }
    }

    public void setDisableEncryption(final boolean disableEncryption) {
        // Applied at the next setOptions call, that is to connections created afterwards.
        executor.execute(() -> {
            PeerConnectionFactory.Options options = peerOptions;
            // The task queues after the constructor's task, which sets peerOptions, so the null
            // check matters only if that task never reached it.
            if (options != null)
                options.disableEncryption = disableEncryption;
        });
    }

    public void setRecordMode(int mode) {
        // Static setters: they affect every record and track.
        WebRtcAudioRecord.setRecordMode(mode);
        WebRtcAudioTrack.setTrackMode(mode);
    }

    public void destroy() {
        Logging.i(RTC_PC_CHANNEL_TAG, "destroy");
        // Connections are closed before the factory is disposed, and the device module and
        // processing factory are released only after the factory built with them is gone.
        // peerConnectionFactory becomes null, which turns every later queued call into a no-op.
        executor.execute(() -> {
            closeInternal();
            if (peerConnectionFactory != null && config.enableAecDump) {
                peerConnectionFactory.stopAecDump();
            }
            if (config.enableInternalTracer) {
                // Tracing was started in initFactory only when enableInternalTracer was set.
                PeerConnectionFactory.stopInternalTracingCapture();
                PeerConnectionFactory.shutdownInternalTracer();
            }
            try {
                if (peerConnectionFactory != null) {
                    peerConnectionFactory.dispose();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                peerConnectionFactory = null;
            }

            if (audioDeviceModule != null) {
                audioDeviceModule.release();
                audioDeviceModule = null;
            }

            if (audioProcessingFactory != null) {
                audioProcessingFactory.release();
            }
            localAudioTrack = null;
        });
    }

    public void setTurnServer(String iceServers, String ipv4HostAddress) {
        // Used for connections created afterwards and for every report naming the TURN or janus
        // address.
        config.turnServer = iceServers;
        config.janusIp = ipv4HostAddress;
    }

    public void doPublisherJoin() {
        Logging.i(RTC_PC_CHANNEL_TAG, "doPublisherJoin");
        // Both steps are queued in this order on the single executor, so the offer follows the
        // connection.
        createPublisherConnection();
        createPublisherOffer();
    }

    public void setTransportPolicy(int transportPolicy) {
        // Used when the next connection is created; existing connections keep their policy.
        this.transportPolicy = transportPolicy;
    }

    /**
     * 设置是否启用 DTX（usedtx）
     *
     * @param enable true：启用 false：关闭
     */
    public void setAudioMode(boolean enable) {
        // useDtx becomes usedtx in the next munged publisher SDP.
        if (enable) {
            config.useDtx = 1;
        } else {
            config.useDtx = 0;
        }
    }

    public void handleSubscriberJsep(final long handle, final long janusId, final String feedType, JSONObject jsep) {
        Logging.i(RTC_PC_CHANNEL_TAG, "subscriberHandleRemoteJsep -- " + handle + " -- " + janusId);
        // fromCanonicalForm accepts only the canonical type names and throws otherwise, here on
        // the caller thread, before any task is queued.
        SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(jsep.optString("type"));
        // optString gives an empty string when sdp is missing, and that empty description is still
        // rewritten and queued.
        String sdp = jsep.optString("sdp");
        // Subscriptions to a publisher_self feed are munged without nack.
        boolean pubUseNack = feedType.equals("publisher_self") ? false : useNack;
        // Munging runs on the caller thread with the channelMode current at this call.
        String mungedAnswerDescription = mungeOpusStereo(sdp, config.channelMode, pubUseNack);
        final SessionDescription sdpRemote = new SessionDescription(type, mungedAnswerDescription);
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }
            // janusId maps to handle so per-user controls can find this connection.
            userHandles.put(janusId, handle);

            peerConnectionFactory.setOptions(peerOptions);
            // Create peerConnection
            PeerConnection pc = createPeerConnectionInternal(handle, janusId, false);

            if (pc == null) {
                Logging.e(RTC_PC_CHANNEL_TAG, "subscriberHandlerRemoteJsep:  peerConnection is null");
                try {
                    RdsParam param = RdsParam.create("janusIP", config.janusIp);
                    param.put("errID", 6);
                    param.put("errMsg", "subscriberHandlerRemoteJsep:  peerConnection is null");
                    EventReporter.report("EVENT_AUDIO_RTC_ERROR", param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // createPeerConnection registered the state under handle, so this lookup finds it.
            SdpObserverImpl observer = peerStates.get(handle).observer;

            // Create answer
            pc.setRemoteDescription(observer, sdpRemote);
            // The answer is requested right after the remote offer is set; both use the same
            // observer, whose onSetSuccess tells the two set steps apart.
            pc.createAnswer(observer, offerConstraints);
        });
        // This report is sent from the caller thread, before the queued connection work runs.
        try {
            // This report goes out even if the queued task later finds no factory and does
            // nothing.
            RdsParam param = RdsParam.create("turnIp", config.turnServer);
            param.put("iceType", 2);
            param.put("iceEvent", 1);
            param.put("transportPolicy", transportPolicy);
            EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAecEnabled(boolean enable) {
        // Only changes config; the device module reads it at build time.
        config.disableBuiltInAec = !enable;
    }

    public void stopAudioFrameObserver() {
        // This unregisters whatever registerAudioFrameObserver set; because it is queued, it runs
        // after any registration called before it.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (audioProcessingFactory != null) {
                audioProcessingFactory.unregisterAudioFrameObserver();
            }
        });
    }

    public void enableOutResample(final boolean enable) {
        Logging.i(RTC_PC_CHANNEL_TAG, "enableOutResample: " + enable);
        // The flag is logged on the caller thread and reaches the processing factory in order with
        // the other queued work.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (audioProcessingFactory != null) {
                audioProcessingFactory.enableOutResample(enable);
            }
        });
    }

    /**
     * 获取各个音频流的音量
     *
     * @return 各个音频流的音量
     */
    public ILizhiRtcEventHandler.AudioVolumeInfo[] getAudioVolumeIndication() {
        // This empty array is what the caller gets on a timeout or failure; a real result always
        // has at least the local slot.
        ILizhiRtcEventHandler.AudioVolumeInfo[] result = new ILizhiRtcEventHandler.AudioVolumeInfo[0];
        Future<ILizhiRtcEventHandler.AudioVolumeInfo[]> future = executor.submit(new Callable<ILizhiRtcEventHandler.AudioVolumeInfo[]>() {
            @Override
            public ILizhiRtcEventHandler.AudioVolumeInfo[] call() throws Exception {
                if (peerConnectionFactory == null) {
                    return new ILizhiRtcEventHandler.AudioVolumeInfo[0];
                }

                // n is read once. userHandles can still hold uids whose states closeInternal
                // removed, and each of them gets a slot with volume 0.
                int n = userHandles.size();
                // One slot per subscribed user plus a final slot with uid 0 for the local sender.
                ILizhiRtcEventHandler.AudioVolumeInfo[] result = new ILizhiRtcEventHandler.AudioVolumeInfo[n + 1];
                int i = 0;
                for (Map.Entry<Long, Long> pair : userHandles.entrySet()) {
                    long handle = pair.getValue();
                    long uid = pair.getKey();
                    result[i] = new ILizhiRtcEventHandler.AudioVolumeInfo();
                    result[i].uid = uid;
                    result[i].volume = 0;
                    // A user whose connection is gone or has no track yet reports volume 0.
                    if (peerStates.containsKey(handle)) {
                        AudioTrack audioTrack = peerStates.get(handle).audioTrack;
                        if (audioTrack != null) {
                            try {
                                int audioLevel = audioTrack.getAudioLevel();
                                result[i].volume = toVolumeIndex(127 - audioLevel);
                            } catch (IllegalStateException e) {
                                Logging.e(RTC_PC_CHANNEL_TAG, "getAudioVolumeIndication: " + e.toString());
                            }
                        }
                    }
                    i++;
                }

                result[n] = new ILizhiRtcEventHandler.AudioVolumeInfo();
                result[n].uid = 0;
                result[n].volume = 0;
                if (publisherState != null && publisherState.rtpSender != null) {
                    // Example: a sender level of 20 gives 127 − 20 = 107, which toVolumeIndex
                    // turns into (107 − 77) × 3 = 90. An exception here ends in an
                    // ExecutionException below, and the empty array is returned.
                    int audioLevel = publisherState.rtpSender.getAudioLevel();
                    result[n].volume = toVolumeIndex(127 - audioLevel);
                }
                return result;
            }
        });

        // Waits at most about 200 ms (20 × 10 ms); if the executor is busy longer, an empty array
        // is returned and the task still runs later.
        int cnt = 20;
        // A task that finishes within the wait is noticed at the next 10 ms check; one that ends
        // at 35 ms is seen at about 40 ms.
        while (!future.isDone() && !future.isCancelled() && cnt > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt only ends that one sleep, and the count keeps running down.
                e.printStackTrace();
            }
            cnt--;
        }
        if (future.isDone()) {
            try {
                result = future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public long getNativeAudioProcessor() {
        // Runs on the caller thread, unlike most methods; 0 means no processing factory.
        if (audioProcessingFactory == null) {
            Logging.e(RTC_PC_CHANNEL_TAG, "getNativeAudioProcessor return 0");
            return 0;
        }
        return audioProcessingFactory.getNativeAudioProcessing();
    }

    /**
     * 更新上下行流的音频状态
     *
     * @param janusIp 地址
     */
    public void pollStats(final String janusIp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionFactory == null) {
                    return;
                }

                // now is taken once, so every connection in one call is throttled against the same
                // instant.
                long now = System.currentTimeMillis();
                // With no connections, the first empty poll starts the disconnect timer, and every
                // poll more than 4000 ms later reports quality 6.
                if (peerStates == null || peerStates.size() == 0) {
                    if (lastDisconnectTime == 0) {
                        lastDisconnectTime = System.currentTimeMillis();
                    } else if (now - lastDisconnectTime > 4000) {
                        ILizhiRtcEventHandler.LocalAudioStats stats = new ILizhiRtcEventHandler.LocalAudioStats();
                        stats.numChannels = 6;
                        if (eventHandler != null) {
                            eventHandler.onLocalAudioStats(stats);
                        }
                    }
                    return;
                }

                if (peerStates != null) {
                    // The map is only changed by tasks on this executor, so no entry can be added
                    // or removed while this loop runs.
                    for (Map.Entry<Long, PeerState> it : peerStates.entrySet()) {
                        final PeerState peerState = it.getValue();
                        if (peerState != null) {
                            PeerConnection peerConnection = peerState.peerConnection;
                            if (peerConnection != null) {
                                // A publisher entry appears in peerStates only after
                                // onPublisherRemoteJsep; it is polled for send stats on every
                                // call.
                                if (peerState.offerer) {
                                    // A null track selector asks for the legacy reports of the
                                    // whole connection.
                                    peerConnection.getStats(new StatsObserver() {
                                        @Override
                                        public void onComplete(StatsReport[] statsReports) {
                                            // Stats arrive on another thread; a destroy issued
                                            // meanwhile makes the result be dropped.
                                            if (peerConnectionFactory == null) {
                                                return;
                                            }
                                            try {
                                                reportSendStats(peerState, statsReports, janusIp);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, null);

                                } else {
                                    // Subscriptions whose uid equals the local publisher id are
                                    // skipped unless the uid is 0.
                                    if (peerState.uid != publisherId || peerState.uid == 0) {
                                        //距上次统计不足10秒，放弃刷新
                                        if (now - peerState.packetsReceived < 10000) {
                                            continue;
                                        }
                                        // For subscribers packetsReceived stores the last poll
                                        // time, limiting remote stats to one request per 10 s per
                                        // connection.
                                        peerState.packetsReceived = now;
                                        {
                                            // peerState is captured as final, so the callback
                                            // reports for the state that was polled even if the
                                            // map has changed since.
                                            peerState.peerConnection.getStats(new StatsObserver() {
                                                @Override
                                                public void onComplete(StatsReport[] statsReports) {
                                                    if (peerConnectionFactory == null) {
                                                        return;
                                                    }
                                                    try {
                                                        reportRemoteStats(peerState, statsReports, janusIp);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取本地发送音频的音量
     *
     * @return 本地发送音频当前音量
     */
    public int getAudioLevel() {
        Future<Integer> future = executor.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (peerConnectionFactory == null) {
                    return 0;
                }
                int audioLevel = 0;
                if (publisherState != null && publisherState.rtpSender != null) {
                    // 127 minus the sender level, the same measure toVolumeIndex takes.
                    audioLevel = 127 - publisherState.rtpSender.getAudioLevel();
                }
                return audioLevel;
            }
        });

        // Same 200 ms wait as getAudioVolumeIndication; 0 on timeout.
        int cnt = 20;
        while (!future.isDone() && !future.isCancelled() && cnt > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cnt--;
        }
        if (future.isDone()) {
            try {
                // A task exception is printed, and 0 is returned just as on a timeout.
                return future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * 调节远端音频缓冲区大小
     *
     * @param uid           对应uid
     * @param minCacheCount 最小缓冲大小
     * @param maxCacheCount 最大缓冲大小
     * @return 0
     */
    public int setRemoteJitterBuffer(long uid, int minCacheCount, int maxCacheCount) {
        // Returns 0 at once; the change is applied later on the executor and skipped for an
        // unknown uid or a user without a track.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (userHandles.containsKey(uid)) {
                long handle = userHandles.get(uid);
                if (peerStates.containsKey(handle)) {
                    final AudioTrack audioTrack = peerStates.get(handle).audioTrack;
                    if (audioTrack != null) {
                        try {
                            // Both bounds go to the track as given; no range or ordering check is
                            // made here.
                            audioTrack.setJbdelayLimit(minCacheCount, maxCacheCount);
                        } catch (IllegalStateException e) {
                            Logging.e(RTC_PC_CHANNEL_TAG, "adjustRemoteAudioVolume: " + e.toString());
                        }
                    }
                }
            }
        });
        return 0;
    }

    /**
     * 是否全局静音
     *
     * @param muted true：静音 false：取消静音
     * @return 0
     */
    public int muteAllRemoteAudio(boolean muted) {
        Logging.i(RTC_PC_CHANNEL_TAG, "muteAllRemoteAudioStream: " + muted);
        // Returns 0 before the mute is applied. The mute acts on playout at the device, so it
        // covers every remote stream at once rather than single tracks.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (audioDeviceModule != null) {
                // Mutes playout through the device module; closeInternal unmutes it.
                audioDeviceModule.setSpeakerMute(muted);
            }
        });
        return 0;
    }

    /**
     * 本地静音
     *
     * @param muted true：本地静音 false：取消静音
     * @return 0
     */
    public int muteLocalAudio(boolean muted) {
        Logging.i(RTC_PC_CHANNEL_TAG, "muteLocalAudioStream: " + muted);
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (localAudioTrack != null) {
                try {
                    // Muting disables the local track; closeInternal re-enables it.
                    localAudioTrack.setEnabled(!muted);
                } catch (IllegalStateException e) {
                    Logging.e(RTC_PC_CHANNEL_TAG, "muteLocalAudioStream: " + e.toString());
                }
            }
        });
        return 0;
    }

    /**
     * 调整远端音频的音量
     *
     * @param uid    对应uid
     * @param volume 当前音量
     * @return 0
     */
    public int setRemoteVolume(long uid, float volume) {
        // Same pattern: an unknown uid or a missing track is ignored.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (userHandles.containsKey(uid)) {
                long handle = userHandles.get(uid);
                if (peerStates.containsKey(handle)) {
                    final AudioTrack audioTrack = peerStates.get(handle).audioTrack;
                    if (audioTrack != null) {
                        try {
                            audioTrack.setVolume(volume);
                        } catch (IllegalStateException e) {
                            Logging.e(RTC_PC_CHANNEL_TAG, "adjustRemoteAudioVolume: " + e.toString());
                        }
                    }
                }

            }
        });
        return 0;
    }

    /**
     * 指定远端uid静音
     *
     * @param uid   对应uid
     * @param muted true：静音当前频道 false：取消静音
     * @return 0
     */
    public int muteRemoteAudio(long uid, boolean muted) {
        Logging.i(RTC_PC_CHANNEL_TAG, "muteRemoteAudioStream: " + uid + " - " + muted);
        // Same pattern: an unknown uid or a missing track is ignored.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (userHandles.containsKey(uid)) {
                long handle = userHandles.get(uid);
                if (peerStates.containsKey(handle)) {
                    AudioTrack audioTrack = peerStates.get(handle).audioTrack;
                    if (audioTrack != null) {
                        try {
                            // Disabling the remote track silences only this user; the device-wide
                            // speaker mute of muteAllRemoteAudio is separate.
                            audioTrack.setEnabled(!muted);
                        } catch (IllegalStateException e) {
                            Logging.e(RTC_PC_CHANNEL_TAG, "muteRemoteAudioStream: " + e.toString());
                        }
                    }
                }
            }
        });
        return 0;
    }

    /**
     * 设置音频处理选项
     *
     * @param enableAec       是否开启AEC
     * @param enableNs        是否开启NS
     * @param enableDrc       是否开启DRC
     * @param clippingGainDb  增益（dB）
     * @param playoutGainDecb 播放增益
     */
    public void applyDeviceOptions(boolean enableAec, boolean enableNs, boolean enableDrc, float clippingGainDb,
                                   float playoutGainDecb) {
        Logging.i(RTC_PC_CHANNEL_TAG, "applyDeviceOptions: " +
                "enableAec: " + enableAec + "  enableNs: " + enableNs + "  enableDrc: " + enableDrc + "  gainDb: " + clippingGainDb + "  playoutGain: " + playoutGainDecb
        );
        // All five values are logged on the caller thread and applied together on the executor,
        // with no range check here.
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (audioProcessingFactory != null) {
                audioProcessingFactory.applyOptions(enableAec, enableNs, enableDrc, clippingGainDb, playoutGainDecb);
            }
        });
    }

    public void onLeaving(final long handle, final long janusId, final String feedType) {
        Logging.i(RTC_PC_CHANNEL_TAG, "onLeaving -- " + janusId);
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            // The handle passed in, not the one stored for janusId, decides which connection is
            // closed.
            userHandles.remove(janusId);
            // Closing also removes the state from peerStates, so stats polling and gap tracking
            // stop for this handle.
            closePeerConnection(handle);
        });
    }

    public void onPublisherJoined(final long handle, final long janusId) {
        Logging.d(RTC_PC_CHANNEL_TAG, "onPublisherJoined");
        // Set on the caller thread; pollStats reads it to skip subscriber stats for this id.
        publisherId = janusId;

        try {
            RdsParam param = RdsParam.create("turnIp", config.turnServer);
            param.put("iceType", 1);
            param.put("iceEvent", 1);
            param.put("transportPolicy", transportPolicy);
            EventReporter.report("EVENT_AUDIO_RTC_ICE", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPublisherRemoteJsep(final long handle, final long janusId, JSONObject jsep) {
        Logging.i(RTC_PC_CHANNEL_TAG, "onPublisherRemoteJsep");
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            // Needs the state created by doPublisherJoin; an answer arriving without one is
            // dropped.
            if (publisherState == null) {
                return;
            }
            publisherState.channelId = handle;
            publisherState.uid = janusId;
            // Restarting the clock makes iceTimeoutMs in the CONNECTED report measure from the
            // arrival of this answer.
            publisherState.startTime = System.currentTimeMillis();
            // From here on the publisher takes part in pollStats and in the loop of closeInternal.
            peerStates.put(handle, publisherState);

            SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(jsep.optString("type"));
            String sdp = jsep.optString("sdp");
            // Payload 111 gets maxplaybackrate from the configured sample rate, plus the bitrate,
            // DTX and channel mode current when this task runs.
            String mungedAnswerSdpDescription = mungeOpusFmtp(sdp, config.sampleRate, config.audioBitrate, config.useDtx, config.channelMode, useNack);
            final SessionDescription sdpRemote = new SessionDescription(type, mungedAnswerSdpDescription);
            // setRemoteDescription queues another task, so the description is applied after this
            // one finishes.
            setRemoteDescription(handle, sdpRemote);
        });
    }

    // Closes all peer connections; clear also resets the disconnect timer.
    public void closeAndReset(boolean clear) {
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            if (clear) {
                lastDisconnectTime = 0;
            }
            closeInternal();
        });
    }

    public void setRemoteStreamPaused(final long uid, final boolean paused) {
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            // The lookup goes from uid to handle to state, and a missing link at either step drops
            // the call.
            if (userHandles.containsKey(uid)) {
                long handle = userHandles.get(uid);
                if (peerStates.containsKey(handle)) {
                    // The flag stops updateRemoteAudioStats from opening gap intervals for this
                    // stream.
                    peerStates.get(handle).closed = paused;
                }
            }
        });
    }

    /**
     * 注册音频回调方法
     *
     * @param audioFrameObserver 注册信息
     */
    public void registerAudioFrameObserver(final LzAudioProcessingFactory.AudioFrameObserver audioFrameObserver) {
        executor.execute(() -> {
            if (peerConnectionFactory == null) {
                return;
            }

            // The registration waits behind earlier queued work, so it takes effect only once the
            // constructor's task has built the processing factory.
            if (audioProcessingFactory != null) {
                audioProcessingFactory.registerAudioFrameObserver(audioFrameObserver);
            }
        });
    }

    // Maps an audio level to a volume index; higher levels grow in steeper steps.
    int toVolumeIndex(int voiceLevel) {
        // Callers pass 127 minus the reported audio level. Each band of ten has a steeper slope:
        // 80 gives 3, 90 gives 26, 100 gives 69, 110 gives 132, 120 gives 221, and the top value
        // 127 gives 256. The result jumps at band edges, e.g. 87 gives 10 but 88 gives 22.
        if (voiceLevel <= 77) {
            // A voiceLevel up to 77, that is a reported audio level of 50 or more, gives 0.
            return 0;
        } else if (voiceLevel <= 87) {
            return voiceLevel - 77;
        } else if (voiceLevel <= 97) {
            return (voiceLevel - 77) * 2;
        } else if (voiceLevel <= 107) {
            return (voiceLevel - 77) * 3;
        } else if (voiceLevel <= 117) {
            return (voiceLevel - 77) * 4;
        } else {
            return 6 + (voiceLevel - 77) * 5;
        }
    }
}
