/*
 * Wraps a native JNIEqualizer; setGains replaces the band gains and every block passes through the
 * native process call, whatever the gains.
 */
package com.dorvinia.lizhifm.record.audiomixerclient.modules;

import com.dorvinia.lizhifm.liveutilities.JNIEqualizer;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController;

/**
 * Ten-band equaliser on the mono voice; the gains are in dB.
 */
public class VocoderFilter implements AudioController.FilterAction {
    private JNIEqualizer equalizer = new JNIEqualizer();
    private long handle;

    public VocoderFilter(int sampleRate) {
        // Ten zeros start every band at 0 dB.
        handle = equalizer.init(10, sampleRate, 1, new float[10]);
    }

    public void setGains(float[] gains) {
        equalizer.setStyle(handle, 0, gains);
    }

    @Override
    public void renderFilterData(int length, short[] data) {
        equalizer.process(handle, data, length);
    }
}
