/*
 * Buffers the connected voices' samples in a ring buffer for the mixer to read in fixed blocks,
 * and holds a high-quality flag with its getter and setter.
 */
package com.dorvinia.lizhifm.livebroadcast;

import com.dorvinia.lizhifm.record.audiomix.AudioRingBuffer;

/**
 * The connected voices' audio for the broadcast mix, and the high quality switch.
 */
public class VoiceConnectHelper {
    private AudioRingBuffer connectData = new AudioRingBuffer(44100 * 2);
    private boolean enableHighQuality = false;

    /**
     * Returns length samples of the connected voices, or null while fewer are buffered.
     */
    public short[] getConnectData(int length) {
        // Reads all or nothing: when too few samples are buffered nothing is consumed, so a later
        // call can still get them in full.
        if (connectData.available() < length) {
            return null;
        }
        short[] data = new short[length];
        connectData.read(data, length);
        return data;
    }

    public boolean getEnableHighQuality() {
        return enableHighQuality;
    }

    public void setHighQualityEnabled(boolean enabled) {
        enableHighQuality = enabled;
    }
}
