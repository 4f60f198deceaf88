package com.dorvinia.lizhifm.livebroadcast;

/**
 * Implemented by the mixer module to hear when a USB microphone connects or disconnects.
 */
public interface LiveBroadcastSystemRecord$VoiceRecordListener {
    void onUsbMicStatusChanged(boolean status);
}
