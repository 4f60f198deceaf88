/*
 * Namespace for the recorder's listener type; its only member is the USB microphone status
 * callback.
 */
package com.dorvinia.lizhifm.livebroadcast;

/**
 * The system recorder of the broadcast.
 */
public class LiveBroadcastSystemRecord {
    /**
     * Implemented by the mixer module to hear when a USB microphone connects or disconnects.
     */
    public interface VoiceRecordListener {
        void onUsbMicStatusChanged(boolean status);
    }
}
