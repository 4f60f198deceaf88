/*
 * Holds one LizhiRtcEngineImpl in engine and adapts its events to IRtcEngineListener. The setters
 * store the version, the dispatch addresses and the dispatch response, and initEngine pushes the
 * addresses and the response into the engine, so they must be set before it is called. The control
 * methods do nothing until initEngine has created the engine, and again after liveEngineRelease.
 * Engine callbacks reach the listener only while one is set, and they often arrive with fields
 * dropped or renamed.
 */
package com.dorvinia.lizhifm.audio;

import android.content.Context;

import com.dorvinia.lizhifm.dore.ILizhiRtcEventHandler;
import com.dorvinia.lizhifm.dore.LizhiRtcEngineImpl;
import com.dorvinia.lizhifm.dore.internal.RtmpStreamConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The voice engine of a live room, run on the Dore rtc engine: it joins the channel as broadcaster
 * (role 2) or audience (role 3) and turns the engine's events into IRtcEngineListener calls.
 */
public class AudioEngine implements ILizhiRtcEventHandler {
    private IRtcEngineListener listener;
    private LizhiRtcEngineImpl engine;
    private String engineVersion = "";
    /**
     * Main addresses followed by backup ones. An empty list means initEngine passes no address
     * list to the engine and keeps useSSL true.
     */
    private ArrayList<String> dispatchAddress = new ArrayList<>();
    private JSONObject dispatchRespond;

    public void setEngineVersion(String version) {
        engineVersion = version;
    }

    public void setEngineListener(IRtcEngineListener listener) {
        this.listener = listener;
    }

    /**
     * The backup addresses are asked after the main ones.
     */
    public void setDispatchAddress(ArrayList<String> address, ArrayList<String> backupAddress) {
        // A fresh list is built on each call, so addresses never pile up across calls, and a null
        // argument just adds nothing.
        dispatchAddress = new ArrayList<>();
        if (address != null) {
            dispatchAddress.addAll(address);
        }
        if (backupAddress != null) {
            dispatchAddress.addAll(backupAddress);
        }
    }

    public void setDispatchRespond(JSONObject respond) {
        dispatchRespond = respond;
    }

    public void initEngine(Context context, boolean useLocalDispatch, String appKey, String channelId, String roomInfo,
                           int port, String pkInfo, boolean isBroadcast, boolean useQuic, String token, long uid,
                           String extra) {
        if (engine == null) {
            // The engine is created once and kept, so a second initEngine call reuses it and only
            // reconfigures and rejoins. If create returns null, the instance from getInstance is
            // used instead.
            engine = LizhiRtcEngineImpl.create(context, appKey, this);
            if (engine == null) {
                engine = LizhiRtcEngineImpl.getInstance();
            }
        }
        // Plain http dispatch addresses mean a plain websocket signal server.
        boolean useSsl = dispatchAddress.isEmpty() || !dispatchAddress.get(0).startsWith("http://");
        engine.setParameters("{\"useSSL\":" + useSsl + ",\"useQuic\":" + useQuic + "}");
        if (!dispatchAddress.isEmpty()) {
            engine.setDispatchAddress(dispatchAddress, 1);
        }
        if (dispatchRespond != null) {
            engine.setDispatchRespond(dispatchRespond);
        }
        // The role is set before the join, so the engine enters the channel as broadcaster or
        // audience.
        setBroadcastMode(isBroadcast);
        engine.joinChannel(channelId, uid);
    }

    public void setBroadcastMode(boolean isBroadcast) {
        if (engine != null) {
            engine.setClientRole(isBroadcast ? 2 : 3);
        }
    }

    public void leaveLiveChannel() {
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    public void liveEngineRelease() {
        if (engine != null) {
            // destroy is static and acts on the engine's shared instance. Nulling the field turns
            // every other method into a no-op until initEngine runs again.
            LizhiRtcEngineImpl.destroy();
            engine = null;
        }
    }

    public void muteALLRemoteVoice(boolean mute) {
        if (engine != null) {
            engine.muteAllRemoteAudioStreams(mute);
        }
    }

    public void muteLocalVoice(boolean mute) {
        if (engine != null) {
            engine.muteLocalAudioStream(mute);
        }
    }

    public void sendSynchroInfo(byte[] info) {
        if (engine != null) {
            engine.sendSyncInfo(info);
        }
    }

    public void setConnectMode(boolean speaker, boolean force) {
        if (engine != null) {
            engine.setEnabledSpeakerphone(speaker);
        }
    }

    public void addRtmpPushStreamUrl(RtmpPushConfig config) {
        if (engine == null) {
            return;
        }
        // The fields are copied one by one; bitrate goes into bitRate and syncType into
        // volIndicateType.
        RtmpStreamConfig stream = new RtmpStreamConfig();
        stream.url = config.url;
        stream.sampleRate = config.sampleRate;
        stream.channels = config.channels;
        stream.bitRate = config.bitrate;
        stream.volIndicateType = config.syncType;
        engine.addPushRtmpStreamUrl(stream);
    }

    @Override
    public void onError(int err, String msg) {
        // msg is dropped, and only the code reaches the listener.
        if (listener != null) {
            listener.onError(err);
        }
    }

    @Override
    public void onRPSError(int err) {
        if (listener != null) {
            listener.onRPSError(err);
        }
    }

    @Override
    public void onRPSAddSuccess() {
        if (listener != null) {
            listener.onRPSAddSuccess();
        }
    }

    @Override
    public void onRPSRemoveSuccess() {
        if (listener != null) {
            listener.onRPSRemoveSuccess();
        }
    }

    @Override
    public void onJoinChannelSuccess(long uid, long elapsedMs) {
        // elapsedMs is not forwarded; the listener gets only the uid.
        if (listener != null) {
            listener.onJoinChannelSuccess(uid);
        }
    }

    @Override
    public void onLocalAudioStats(LocalAudioStats stats) {
        if (listener != null) {
            IRtcEngineListener.LocalAudioStats local = new IRtcEngineListener.LocalAudioStats();
            // The engine carries the quality level in numChannels.
            local.quality = stats.numChannels;
            listener.onLocalAudioStats(local);
        }
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats state) {
        if (listener != null) {
            IRtcEngineListener.RemoteAudioStats remote = new IRtcEngineListener.RemoteAudioStats();
            remote.uid = state.uid;
            remote.quality = state.quality;
            listener.onRemoteAudioStats(remote);
        }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers) {
        // A null array produces no callback, while an empty array produces a callback with an
        // empty array and a total of 0.
        if (listener == null || speakers == null) {
            return;
        }
        // Volumes above 255 are capped, and total is the loudest single volume, not a sum.
        // Example: 40, 300 and 120 become 40, 255 and 120, with a total of 255.
        AudioSpeakerInfo[] infos = new AudioSpeakerInfo[speakers.length];
        int total = 0;
        for (int i = 0; i < speakers.length; i++) {
            infos[i] = new AudioSpeakerInfo();
            infos[i].uid = speakers[i].uid;
            infos[i].volume = Math.min(255, speakers[i].volume);
            total = Math.max(total, infos[i].volume);
        }
        listener.onAudioVolumeIndication(infos, total);
    }

    @Override
    public void onWarning(int warn, String msg) {
        // 2002: the connection broke and the engine reconnects.
        if (warn == 2002 && listener != null) {
            listener.onConnectionInterrupt();
        }
    }

    @Override
    public void onReceiveSyncInfo(byte[] data) {
        if (listener != null) {
            listener.onRecvSideInfo(data);
        }
    }

    @Override
    public void onReceiveTransportDelay(long delay, long jitter) {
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
    public void onUserJoined(long uid, long elapsedMs) {
        if (listener != null) {
            // The listener's pkInfo argument is always the empty string from this adapter, here
            // and in the two methods below.
            listener.onOtherJoinChannelSuccess(uid, "");
        }
    }

    @Override
    public void onUserOffline(long uid, int reason) {
        if (listener != null) {
            // reason is dropped, so the listener cannot tell why the user went offline.
            listener.onOtherUserOffline(uid, "");
        }
    }

    @Override
    public void onUserMuteAudio(long uid, boolean muted) {
        if (listener != null) {
            listener.onUserMuteAudio(uid, "", muted);
        }
    }

    @Override
    public void onLeaveChannelSuccess() {
        if (listener != null) {
            listener.onLeaveChannelSuccess();
        }
    }

    @Override
    public void onRequestRtcServerSuccess(long costMs, String signalServerIp) {
    }

    @Override
    public void onConnectionLost() {
        // Reported under the engine's connection-interrupt code: no server answered for 10 s.
        if (listener != null) {
            listener.onEngineChannelError(2002);
        }
    }
}
