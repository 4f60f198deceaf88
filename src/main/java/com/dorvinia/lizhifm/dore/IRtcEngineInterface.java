/*
 * AudioEngine makes calls with these names on its engine: setParameters, then setDispatchAddress
 * and setDispatchRespond, then setClientRole before joinChannel, and the mute, sync and rtmp calls
 * afterwards.
 */
package com.dorvinia.lizhifm.dore;

import com.dorvinia.lizhifm.dore.internal.RtmpStreamConfig;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONObject;
import org.webrtc.LzAudioProcessingFactory;

/**
 * The public operations of the rtc engine. Most return 0 on success and a negative code otherwise.
 */
public interface IRtcEngineInterface {
    int addPushRtmpStreamUrl(RtmpStreamConfig config);

    /**
     * An overload that takes the four stream values directly instead of an RtmpStreamConfig.
     */
    int addPushRtmpStreamUrl(String url, int sampleRate, int channels, int bitRate);

    int adjustRemoteAudioVolume(long uid, float volume);

    int enableAudioVolumeIndication(int interval);

    long getNativeAudioProcessor();

    boolean isSpeakerphoneEnabled();

    int joinChannel(String channelName, long uid);

    int leaveChannel();

    int muteAllRemoteAudioStreams(boolean mute);

    int muteLocalAudioStream(boolean mute);

    int muteRemoteAudioStream(long uid, boolean mute);

    int registerAudioFrameObserver(LzAudioProcessingFactory.AudioFrameObserver observer);

    int removePushRtmpStreamUrl();

    /**
     * Raw bytes sent along as side data; AudioEngine passes its caller's array unchanged.
     */
    int sendSyncInfo(byte[] info);

    int setAudioProfile(int profile);

    int setClientRole(int role);

    void setDispatchAddress(ArrayList<String> addressArray, int mode);

    void setDispatchRespond(JSONObject respond);

    int setEnabledSpeakerphone(boolean enabled);

    void setLogFile(String path, Level level);

    /**
     * Takes a JSON object as text; AudioEngine sends useSSL and useQuic this way.
     */
    void setParameters(String parameters);

    int unregisterAudioFrameObserver();
}
