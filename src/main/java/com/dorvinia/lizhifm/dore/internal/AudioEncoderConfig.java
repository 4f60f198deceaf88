/*
 * A mutable settings bag. The constructor sets every field except janusIp, which starts empty.
 * RtcPcChannel keeps this object, reads its fields when it builds the audio device module and
 * factory and each time it rewrites SDP, and writes some of them through its setters. A change
 * after construction therefore reaches only the steps that read the field later.
 */
package com.dorvinia.lizhifm.dore.internal;

import org.webrtc.Loggable;

/**
 * Audio codec and device settings shared by the engine and its peer-connection channel.
 */
public class AudioEncoderConfig {
    public int audioBitrate;
    public String codec;
    public int channelMode;
    public int sampleRate;
    public boolean enableAecDump;
    public boolean enableInternalTracer;
    public boolean disableAudioProcessing;
    public boolean disableBuiltInAec;
    public boolean disableBuiltInNs;
    public boolean disableBuiltInAgc;
    public String turnServer;
    /**
     * Stays empty until RtcPcChannel.setTurnServer sets it; error reports send it as janusIP.
     */
    public String janusIp = "";
    public boolean useOpenSLES;
    /**
     * Written unchanged into the usedtx value of the rewritten fmtp line; RtcPcChannel sets it to
     * 0 or 1.
     */
    public int useDtx;

    public AudioEncoderConfig(int audioBitrate, String codec, int channelMode, int sampleRate,
                              boolean enableAecDump, boolean enableInternalTracer, boolean disableAudioProcessing,
                              boolean disableBuiltInAec, boolean disableBuiltInNs, boolean disableBuiltInAgc,
                              String turnServer, boolean useOpenSLES, int useDtx) {
        this.audioBitrate = audioBitrate;
        this.codec = codec;
        this.channelMode = channelMode;
        this.sampleRate = sampleRate;
        this.enableAecDump = enableAecDump;
        this.enableInternalTracer = enableInternalTracer;
        this.disableAudioProcessing = disableAudioProcessing;
        this.disableBuiltInAec = disableBuiltInAec;
        this.disableBuiltInNs = disableBuiltInNs;
        this.disableBuiltInAgc = disableBuiltInAgc;
        this.turnServer = turnServer;
        this.useOpenSLES = useOpenSLES;
        this.useDtx = useDtx;
    }

    public void setAecDump(boolean enable) {
        enableAecDump = enable;
    }

    public boolean isInjectableLoggerEnabled() {
        // Always false, so RtcPcChannel skips installing an injectable logger, and the null from
        // getInjectableLogger is never used there.
        return false;
    }

    public Loggable getInjectableLogger() {
        return null;
    }
}
