/*
 * Routes callbacks from the mixer module and the RTMP pusher to the push module, the voice connect
 * helper and the stream push listener. Each target is checked for null first, so a callback does
 * nothing while its target is unset. During RTMP setup the push module first records the URL. On
 * the init result, its thread is started once, and then the mixer, the listener and the push
 * module are told the outcome, in that order. The audio settings and playback flags are carried
 * across a Parcel, but the collaborators and the listener are not written, so an unparceled
 * controller has them all null.
 */
package com.dorvinia.lizhifm.livebroadcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinia.lizhifm.liveutilities.AudioEngineFactory;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.soundconsole.LZSoundConsole;

/**
 * 直播的Controller
 */

public class LiveBroadcastController implements LiveBroadcastMixerModule.MixerModuleListener, LiveBroadcastRtmpPusher.RtmpPusherListener, Parcelable {
    private LiveBroadcastMixerModule mixerModule = null;
    private LiveBroadcastStreamPushModule pushModule = null;
    private VoiceConnectHelper voiceConnectHelper = null;
    private LiveBroadcastEngine.LiveBroadcastStreamPushListener streamPushListener;

    private int bufferSize = 2048;
    private int sampleRate = 44100;
    private int channelCount = 2;
    private boolean highQualityEnabled = false;
    private boolean usbMicConnected = false;
    private boolean recordingEnabled = false;
    private boolean monitorEnabled = false;
    private boolean mixEnabled = false;
    /**
     * Guards pushModule.start(), because a Java Thread may be started only once and a second start
     * throws IllegalThreadStateException.
     */
    private boolean pusherStarted = false;
    private boolean effectPlaying = false;
    private boolean musicPlaying = false;

    @Override
    public short[] getVoiceConnectData(int paramInt) {
        // Supplies connected-voice samples to the mixer, returning null rather than an empty array
        // when no helper is set, so callers must handle null.
        return (voiceConnectHelper != null ? voiceConnectHelper.getConnectData(paramInt) : null);
    }


    @Override
    public boolean getEnableHighQuality() {
        // Reports high quality as off when no helper is set.
        return (voiceConnectHelper != null ? voiceConnectHelper.getEnableHighQuality() : false);
    }

    @Override
    public void onInitRtmpStart(String paramString) {
        if (pushModule != null)
            pushModule.startRtmpInit(paramString);
    }

    @Override
    public void onInitRtmpfinished() {
        if (pushModule != null)
            pushModule.onRtmpInitFinished();
    }

    @Override
    public void onInitRtmpSuccess(boolean paramBoolean, int paramInt) {
        AppLogger.error("LiveBroadcastController onInitRtmpSuccess isSuc = " + paramBoolean);
        AppLogger.error("LiveBroadcastController onInitRtmpSuccess isPusherStart = " + pusherStarted);
        // Starts the push thread only on the first successful init. Later successes skip start()
        // but still reach the notifications below. Starting before handleRtmpInitSuccess is
        // harmless because the push loop sleeps until its pushing flag is set.
        if (!pusherStarted && paramBoolean && pushModule != null) {
            pushModule.start();
            pusherStarted = true;
        }

        if (mixerModule != null)
            mixerModule.notifyInitResult(paramBoolean);
        if (this.streamPushListener != null)
            streamPushListener.onInitSuccess(paramBoolean, paramInt);
        // Done last, this sets the push module's pushing flag to the result, so a failed init
        // stops frames from being sent even though the thread keeps running.
        if (pushModule != null)
            pushModule.handleRtmpInitSuccess(paramBoolean);
    }


    @Override
    public void onNetworkInterrupt(String paramString) {
        AppLogger.error("LiveBroadcastController onNetworkInterrupt, maybe the network is intterrupt ! rtmpUrl = " + paramString);
        if (streamPushListener != null)
            streamPushListener.onNetworkInterrupt(paramString);
    }

    @Override
    public void onUsbMicStatusChanged(boolean connected) {
        if (monitorEnabled && !highQualityEnabled)
        {
            if (!connected)
            {
            }
        }
        this.usbMicConnected = connected;
        // When high quality is on and the mic is unplugged, the helper is passed false (the
        // negation of the set flag); highQualityEnabled itself is left unchanged here.
        if ((highQualityEnabled) && (!connected) && (voiceConnectHelper != null))
        {
            voiceConnectHelper.setHighQualityEnabled(!highQualityEnabled);
        }
    }

    protected LiveBroadcastController(Parcel in) {
        LZSoundConsole.LZSoundConsoleType type = LZSoundConsole.LZSoundConsoleType.Default;
        int engineType = AudioEngineFactory.engineType;
        // Reads must match the order and types of writeToParcel exactly: three ints, then eight
        // flag bytes.
        bufferSize = in.readInt();
        sampleRate = in.readInt();
        channelCount = in.readInt();
        highQualityEnabled = in.readByte() != 0;
        usbMicConnected = in.readByte() != 0;
        recordingEnabled = in.readByte() != 0;
        monitorEnabled = in.readByte() != 0;
        mixEnabled = in.readByte() != 0;
        pusherStarted = in.readByte() != 0;
        effectPlaying = in.readByte() != 0;
        musicPlaying = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bufferSize);
        dest.writeInt(sampleRate);
        dest.writeInt(channelCount);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and is read back as true
        // for any nonzero byte.
        dest.writeByte((byte) (highQualityEnabled ? 1 : 0));
        dest.writeByte((byte) (usbMicConnected ? 1 : 0));
        dest.writeByte((byte) (recordingEnabled ? 1 : 0));
        dest.writeByte((byte) (monitorEnabled ? 1 : 0));
        dest.writeByte((byte) (mixEnabled ? 1 : 0));
        dest.writeByte((byte) (pusherStarted ? 1 : 0));
        dest.writeByte((byte) (effectPlaying ? 1 : 0));
        dest.writeByte((byte) (musicPlaying ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parceled data holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<LiveBroadcastController> CREATOR = new Creator<LiveBroadcastController>() {
        @Override
        public LiveBroadcastController createFromParcel(Parcel in) {
            return new LiveBroadcastController(in);
        }

        @Override
        public LiveBroadcastController[] newArray(int size) {
            return new LiveBroadcastController[size];
        }
    };
}
