/*
 * Wraps a native JNIReverbEngine configured by a preset and nine parameters; each setter resends
 * both, and blocks are processed only when the preset is not Default.
 */
package com.dorvinia.lizhifm.record.audiomixerclient.modules;

import com.dorvinia.lizhifm.liveutilities.JNIReverbEngine;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController;
import com.dorvinia.lizhifm.soundconsole.LZSoundConsole;

/**
 * Reverb on the voice after a sound console preset; the Default preset leaves the voice dry.
 */
public class VoiceEffect implements AudioController.FilterAction {
    private JNIReverbEngine reverb = new JNIReverbEngine();
    private long handle;
    private float[] params = new float[9];
    private LZSoundConsole.LZSoundConsoleType type = LZSoundConsole.LZSoundConsoleType.Default;

    public VoiceEffect(int sampleRate, int channels, int frameLength) {
        handle = reverb.init(sampleRate, params);
    }

    public synchronized void setSoundConsoleType(LZSoundConsole.LZSoundConsoleType type) {
        this.type = type;
        if (reverb != null) {
            // The preset goes over as its ordinal, so reordering LZSoundConsoleType's constants
            // changes which preset the native side gets.
            reverb.setScense(handle, type.ordinal(), params);
        }
    }

    /**
     * Nine reverb parameters, applied with the current preset.
     */
    public synchronized void setGains(float[] gains) {
        // The caller's array is kept, not copied, so edits to it are sent with the next setter
        // call.
        params = gains;
        if (reverb != null) {
            reverb.setScense(handle, type.ordinal(), params);
        }
    }

    @Override
    public synchronized void renderFilterData(int length, short[] data) {
        if (reverb != null && type != LZSoundConsole.LZSoundConsoleType.Default) {
            reverb.process(handle, data, length);
        }
    }

    public synchronized void release() {
        if (reverb != null) {
            reverb.release(handle);
            // Afterwards the setters only store values and blocks pass through unchanged.
            reverb = null;
        }
    }
}
