/*
 * Groups the two roles in a mix: ChannelAction sources that say whether they play and fill a
 * block, and FilterAction stages that change a block in place.
 */
package com.dorvinia.lizhifm.record.audiomixerclient;

/**
 * The parts a mixer is built from: channels that render audio and filters that change it.
 */
public class AudioController {

    public interface ChannelAction {
        boolean getChannelPlaying();

        /**
         * Fills data with length samples; returns false when nothing was rendered.
         */
        boolean renderChannelData(int length, short[] data);
    }

    public interface FilterAction {
        /**
         * Processes the first length samples of data in place.
         */
        void renderFilterData(int length, short[] data);
    }
}
