/*
 * Wraps a native JNIChannelVocoder instance named by handle; setStyle passes the style and data
 * folder to it, and renderFilterData processes blocks in place unless the style is Defalt.
 */
package com.dorvinia.lizhifm.record.audiomixerclient.modules;

import com.dorvinia.lizhifm.liveutilities.JNIChannelVocoder;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController;

/**
 * Voice changer on the mono voice; the Defalt style leaves the voice as it is.
 */
public class Vocoder implements AudioController.FilterAction {
    private JNIChannelVocoder vocoder = new JNIChannelVocoder();
    private long handle;
    private JNIChannelVocoder.VocoderType style = JNIChannelVocoder.VocoderType.Defalt;

    public Vocoder(int sampleRate) {
        handle = vocoder.init();
    }

    /**
     * dataPath is the folder of the style's wav file, ending with a path separator.
     */
    public synchronized void setStyle(JNIChannelVocoder.VocoderType type, String dataPath) {
        // The style is also kept here so rendering can skip the native call for Defalt.
        style = type;
        vocoder.setStyle(handle, type, dataPath);
    }

    @Override
    public synchronized void renderFilterData(int length, short[] data) {
        if (style != JNIChannelVocoder.VocoderType.Defalt) {
            vocoder.process(handle, data, length);
        }
    }
}
