/*
 * Owns at most one AudioTrack, which init builds through AudioTrackFactory and starts at once.
 * write converts shorts to bytes for that track, and release tears it down. If build returns null,
 * write returns 0 and release does nothing.
 */
package com.dorvinia.lizhifm.audio;

import android.media.AudioTrack;

/**
 * Plays 16-bit PCM samples through a streaming AudioTrack.
 */
public class AudioTrackPlayer {
    private AudioTrack audioTrack;

    public void init(int sampleRate, int channelCount) {
        audioTrack = AudioTrackFactory.create().setSampleRate(sampleRate).setChannelCount(channelCount).build();
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    /**
     * Writes the first length samples as little-endian bytes; returns the bytes written.
     */
    public int write(short[] data, int length) {
        // A length of 0 or less writes nothing. length must not exceed data.length, or the loop
        // throws.
        if (audioTrack == null || length <= 0) {
            return 0;
        }
        // The low byte goes first: the sample 0x1234 becomes 0x34 then 0x12, which is the
        // little-endian order of 16-bit PCM.
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[i * 2] = (byte) data[i];
            bytes[i * 2 + 1] = (byte) (data[i] >> 8);
        }
        // The value is what AudioTrack.write returns, which can be a negative error code or fewer
        // bytes than were offered.
        return audioTrack.write(bytes, 0, bytes.length);
    }

    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            // Nulling the field makes a second release, and any later write, a no-op.
            audioTrack = null;
        }
    }
}
