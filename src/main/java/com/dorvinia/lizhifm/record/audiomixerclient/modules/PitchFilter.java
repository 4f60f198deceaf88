/*
 * Wraps a native JNIRubberband instance named by handle: setPitch stores the semitone value and
 * forwards it, renderFilterData processes blocks in place, and release frees the native side.
 */
package com.dorvinia.lizhifm.record.audiomixerclient.modules;

import com.dorvinia.lizhifm.liveutilities.JNIRubberband;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController;

/**
 * Shifts the pitch by whole semitones without changing the tempo; 0 leaves the audio untouched.
 */
public class PitchFilter implements AudioController.FilterAction {
    private JNIRubberband rubberband = new JNIRubberband();
    private long handle;
    private int pitch = 0;

    public PitchFilter(int sampleRate, int channels) {
        handle = rubberband.init(sampleRate, channels, 0.0f, 1.0f);
    }

    public synchronized void setPitch(int pitch) {
        this.pitch = pitch;
        // After release only the field changes; nothing native is called.
        if (rubberband != null) {
            rubberband.setPitch(handle, pitch);
        }
    }

    @Override
    public synchronized void renderFilterData(int length, short[] data) {
        if (rubberband != null && pitch != 0) {
            rubberband.proc(handle, data, length);
        }
    }

    public synchronized void release() {
        if (rubberband != null) {
            rubberband.release(handle);
            // Nulling the field makes later calls skip the native side, so a second release does
            // nothing.
            rubberband = null;
        }
    }
}
