/*
 * create returns a fresh builder each time, with the defaults stereo, 44100 Hz and the music
 * stream. The setters chain and override those defaults, and build turns the current values into a
 * streaming track. Only a channel count of 1 selects mono; any other value gives stereo.
 */
package com.dorvinia.lizhifm.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Builds streaming 16-bit PCM AudioTracks.
 */
public class AudioTrackFactory {

    public static AudioTrackBuilder create() {
        return new AudioTrackBuilder();
    }

    public static class AudioTrackBuilder {
        private int channelCount = 2;
        private int sampleRate = 44100;
        private int streamType = AudioManager.STREAM_MUSIC;

        public AudioTrackBuilder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public AudioTrackBuilder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public AudioTrackBuilder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        /**
         * Returns null when the track cannot be created.
         */
        public AudioTrack build() {
            int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // Example: a minimum of 3528 bytes gives a buffer of max(3528, 4096) × 2 = 8192, and
            // 7056 gives 14112. A negative error from getMinBufferSize still yields 8192, so bad
            // parameters surface in the constructor or in the state check below.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            try {
                AudioTrack track = new AudioTrack(streamType, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBufferSize, 4096) * 2, AudioTrack.MODE_STREAM);
                // A track that fails to initialize is released here, so the caller never holds a
                // track that was not set up.
                if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                    track.release();
                    return null;
                }
                return track;
            } catch (IllegalArgumentException e) {
                // Invalid arguments also end in null, after the stack trace is printed.
                e.printStackTrace();
                return null;
            }
        }
    }
}
