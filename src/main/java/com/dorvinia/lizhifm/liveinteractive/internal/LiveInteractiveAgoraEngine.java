/*
 * Adapts an AudioEngine created by AudioEngineFactory to the InteractiveRtcEngine API: control
 * calls such as setConfig, stop, sendData and the mute and routing toggles are forwarded to the
 * engine, and the engine's IRtcEngineListener callbacks are translated into
 * IInteractiveRtcListener events. setConfig has to run first, because it creates the engine and
 * registers this object as its listener; until then, and again after destroy, every forwarding
 * call does nothing. The uid from a join or rejoin is kept to stand in for uid 0 in volume
 * reports, and raw local PCM from the engine is passed to the attached processor.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.content.Context;
import android.media.AudioManager;

import com.dorvinia.lizhifm.audio.AudioEngine;
import com.dorvinia.lizhifm.audio.AudioSpeakerInfo;
import com.dorvinia.lizhifm.audio.IRtcEngineListener;
import com.dorvinia.lizhifm.liveinteractive.InteractiveUtils;
import com.dorvinia.lizhifm.liveinteractive.utils.InteractiveInfo;
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState;
import com.dorvinia.lizhifm.liveutilities.AudioEngineFactory;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.sdk.platformtools.AppContext;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractiveAgoraEngine extends InteractiveRtcEngine implements IRtcEngineListener {
    /**
     * Null until setConfig and again after destroy; each forwarding method checks it, so calls
     * made outside that window are silently dropped.
     */
    private AudioEngine     engine;
    private IInteractiveRtcListener listener;
    /**
     * Last uid reported by onJoinChannelSuccess or onRejoinChannelSuccess; it stays 0 until the
     * first join.
     */
    private long            uid;
    /**
     * Receives local microphone PCM in localSpeakerData; it may stay null, in which case the data
     * is dropped.
     */
    private LiveInteractiveAudioProcessor speakerDataSink;
    
    @Override
    public void attachProcessor(LiveInteractiveAudioProcessor processor) {
        this.speakerDataSink = processor;
    }
    
    @Override
    public void destroy() {
        AppLogger.info("LiveInteractiveAgoraEngine doDestory");
        // Both listener links are cut before leaving the channel, so even if the engine reports
        // leaving during this teardown, no event reaches the interactive listener.
        listener = null;
        if (engine != null) {
            engine.setEngineListener(null);
            engine.leaveLiveChannel();
            engine.liveEngineRelease();
            engine = null;
        }
    }
    
    @Override
    public void setConfig(InteractiveInfo info) {
        AppLogger.info("LiveInteractiveAgoraEngine joinChannel");
        if (info == null) {
            return;
        }
        // A second setConfig reuses the existing engine, so mEngineType is only read when no
        // engine exists yet, for example on the first call or after destroy.
        if (engine == null) {
            engine = AudioEngineFactory.createEngine(info.mEngineType);
        }
        // Only role 3 initialises as non-broadcast; every other value, including 0, joins as
        // broadcaster, and the same flag goes to both initEngine and setBroadcastMode.
        boolean isBroadcast = (info.mRole != 3);
        engine.setEngineVersion(InteractiveUtils.getEngineVersion());
        engine.initEngine(info.mContext, false, info.mAppKey, info.mChannelId, null, 0, null, isBroadcast, false, info.mToken, info.mUid, info.mExtra);
        engine.setBroadcastMode(isBroadcast);
        // Registered after initialisation, so callbacks from this configuration arrive here and
        // are relayed to whatever listener is set at that moment.
        engine.setEngineListener(this);
    }
    
    @Override
    public void stop() {
        AppLogger.info("LiveInteractiveAgoraEngine leaveChannel");
        // Leaves the channel but keeps the engine instance and the listener, unlike destroy().
        if (engine != null) {
            engine.leaveLiveChannel();
        }
    }
    
    @Override
    public void sendData(byte[] data) {
        // data must be non-null, because the log line builds a String from it with the platform
        // default charset before the engine check.
        AppLogger.info("LiveInteractiveAgoraEngine sendSyncInfo info = %s", new String(data));
        if (engine != null) {
            engine.sendSynchroInfo(data);
        }
    }
    
    @Override
    public void setSpeakerOn(boolean isOn) {
        AppLogger.info("LiveInteractiveAgoraEngine muteMic muted = %b", isOn);
        if (engine != null) {
            engine.muteLocalVoice(isOn);
        }
    }
    
    @Override
    public void setMuted(boolean isMuted) {
        AppLogger.info("LiveInteractiveAgoraEngine muteAllRemoteAudioStream muted = %b", isMuted);
        if (engine != null) {
            engine.muteALLRemoteVoice(isMuted);
        }
    }
    
    @Override
    public void setEnabled(boolean isEnabled) {
        AppLogger.info("LiveInteractiveAgoraEngine setEnableSpeakerphone isSpeaker = %b", isEnabled);
        // Routing is left unchanged while a wired headset or Bluetooth SCO/A2DP output is active,
        // so audio stays on that device; if no AudioManager is available, the engine call still
        // goes ahead.
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (audioManager.isWiredHeadsetOn()) {
                AppLogger.warn("LiveInteractiveDoreEngine setEnableSpeakerphone wired headset is connected");
                return;
            } else if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
                AppLogger.warn("LiveInteractiveDoreEngine setEnableSpeakerphone bluetooth is connected");
                return;
            }
        }
        if (engine != null) {
            // The second argument is always false here; only the first follows isEnabled.
            engine.setConnectMode(isEnabled, false);
        }
    }
    
    @Override
    public void setListener(IInteractiveRtcListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void singEffectFinished() {
        AppLogger.info("LiveInteractiveAgoraEngine singEffectFinished");
        // Same listener event as onAudioEffectFinished, so both engine paths look identical to the
        // listener.
        if (listener != null) {
            listener.onAudioEffectPlayFinished();
        }
    }
    
    @Override
    public void singMusicData(short[] buffer, int size) {
        
    }
    
    @Override
    public void singMixData(short[] buffer, int bufferLength) {
        
    }
    
    @Override
    public void localSpeakerData(short[] data, int bufferLength) {
        // Exceptions from the processor are caught and printed so they do not propagate back into
        // the engine's audio callback.
        try {
            if (speakerDataSink != null) {
                speakerDataSink.processAudio(data, bufferLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void localSpeakerZegoProcessData(short[] data, int bufferLength) {
    
    }
    
    @Override
    public void remoteSpeakerData(short[] data, int bufferLength) {
    
    }
    
    @Override
    public void onAudioEffectFinished() {
        AppLogger.info("LiveInteractiveAgoraEngine onAudioEffectFinished");
        if (listener != null) {
            listener.onAudioEffectPlayFinished();
        }
    }
    
    @Override
    public void onAudioVolumeIndication(AudioSpeakerInfo[] speakers, int totalVolume) {
        // A null array produces no event at all, while an empty array produces an empty list for
        // the listener.
        if (speakers == null) {
            return;
        }
        List<SpeakerState> states = new ArrayList<>();
        for (AudioSpeakerInfo speaker : speakers) {
            // Raw volume is divided by 255 to normalise it; for example, 64 becomes about 0.251.
            double volume = ((double) speaker.volume) * 1.0 / 255;
            SpeakerState state = new SpeakerState();
            // uid 0 stands for the local user
            if (speaker.uid == 0) {
                // Before any join this uid is still 0, so the local user is then reported with uid
                // 0.
                state.uid = uid;
            } else {
                state.uid = speaker.uid;
            }
            // The comparison is strict, so raw 46 (about 0.1804) counts as speaking (1) while raw
            // 45 (about 0.1765) maps to 0.
            state.state = volume > 0.18 ? 1 : 0;
            states.add(state);
        }
        if (listener != null) {
            listener.onSpeakingStates(states);
        }
    }
    
    @Override
    public void onConnectionInterrupt() {
        AppLogger.info("LiveInteractiveAgoraEngine onConnectionInterrupt");
    }
    
    @Override
    public void onStreamidUpdate(String url) {
    
    }
    
    @Override
    public void onEngineChannelError(int err) {
        // Channel errors and general engine errors both arrive at the same onError, so the
        // listener cannot tell them apart.
        AppLogger.info("LiveInteractiveAgoraEngine onEngineChannelError errorID = %d", err);
        if (listener != null) {
            listener.onError(err);
        }
    }
    
    @Override
    public void onError(int err) {
        AppLogger.error("LiveInteractiveAgoraEngine onError err = %d", err);
        if (listener != null) {
            listener.onError(err);
        }
    }
    
    @Override
    public void onFirstLocalAudioFrame() {
        if (listener != null) {
            listener.onFirstLocalAudioFrame();
        }
    }
    
    @Override
    public void onFirstRemoteAudioFrame() {
        if (listener != null) {
            listener.onFirstRemoteAudioFrame();
        }
    }
    
    @Override
    public void onJoinChannelSuccess(long uid) {
        AppLogger.info("LiveInteractiveAgoraEngine onJoinChannelSuccess uid = %d", uid);
        // Saved so that onAudioVolumeIndication can replace uid 0 with the real local uid.
        this.uid = uid;
        if (listener != null) {
            listener.onJoinChannelSuccess(uid);
        }
    }
    
    @Override
    public void onLeaveChannelSuccess() {
        AppLogger.info("LiveInteractiveAgoraEngine onLeaveChannelSuccess");
        if (listener != null) {
            listener.onLeaveChannelSuccess();
        }
    }
    
    @Override
    public void onLocalAudioStats(IRtcEngineListener.LocalAudioStats stats) {
        if (listener != null) {
            listener.onLocalAudioStats(stats);
        }
    }
    
    @Override
    public void onNetworkQuality(long uid, String channel, int txQuality, int rxQuality) {
        
    }
    
    @Override
    public void onOtherJoinChannelSuccess(long uid, String pkInfo) {
        AppLogger.info("LiveInteractiveAgoraEngine onOtherJoinChannelSuccess uid = %d", uid);
        // Remote joins become onUserJoined; the pkInfo string is not passed on.
        if (listener != null) {
            listener.onUserJoined(uid);
        }
    }
    
    @Override
    public void onOtherUserOffline(long uid, String pkInfo) {
        AppLogger.info("LiveInteractiveAgoraEngine onOtherUserOffline uid = %d", uid);
        if (listener != null) {
            listener.onUserOffline(uid);
        }
    }
    
    @Override
    public void onRecordPermissionProhibited() {
        // Reported only as an analytics event through RdsAgentUtils; the interactive listener is
        // not told.
        AppLogger.info("LiveInteractiveAgoraEngine onRecordPermissionProhibited");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", "record permission prohibited");
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUsbRecording() {
        
    }
    
    @Override
    public void onRecvSideInfo(byte[] bytes) {
        if (listener != null) {
            listener.onReceiveSyncInfo(bytes);
        }
    }
    
    @Override
    public void onRecvSideInfoDelay(int timeMs) {
        
    }
    
    @Override
    public void onRejoinChannelSuccess(long uid) {
        AppLogger.info("LiveInteractiveAgoraEngine onRejoinChannelSuccess uid = %d", uid);
        // A rejoin is reported to the listener as an ordinary join, so onJoinChannelSuccess can
        // fire more than once for one session.
        this.uid = uid;
        if (listener != null) {
            listener.onJoinChannelSuccess(uid);
        }
    }
    
    @Override
    public void onRemoteAudioStats(IRtcEngineListener.RemoteAudioStats stats) {
        if (listener != null) {
            listener.onRemoteAudioStats(stats);
        }
    }
    
    /**
     * Remote mute changes, network quality and the RPS callbacks below are accepted but not
     * forwarded.
     */
    @Override
    public void onUserMuteAudio(long uid, String pkInfo, boolean muted) {
        
    }
    
    @Override
    public void onRenderVolumeWave(int volume) {
        
    }
    
    @Override
    public void onRPSAddFailure() {
    
    }
    
    @Override
    public void onRPSAddSuccess() {
    
    }
    
    @Override
    public void onRPSError(int err) {
    
    }
    
    @Override
    public void onRPSRemoveSuccess() {
    
    }
}
