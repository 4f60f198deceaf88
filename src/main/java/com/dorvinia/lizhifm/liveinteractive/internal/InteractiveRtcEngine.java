/*
 * Declares what an interactive RTC engine must provide: enabling, attaching a
 * LiveInteractiveAudioProcessor, sending bytes, listener and config setup, mute and speaker
 * control, stopping and destroying.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import com.dorvinia.lizhifm.liveinteractive.utils.InteractiveInfo;

public abstract class InteractiveRtcEngine {
    public abstract void setEnabled(boolean enabled);

    public abstract void attachProcessor(LiveInteractiveAudioProcessor processor);

    public abstract void sendData(byte[] data);

    public abstract void setListener(IInteractiveRtcListener listener);

    public abstract void setConfig(InteractiveInfo info);

    public abstract void destroy();

    public abstract void stop();

    public abstract void setMuted(boolean muted);

    public abstract void setSpeakerOn(boolean speakerOn);
}
