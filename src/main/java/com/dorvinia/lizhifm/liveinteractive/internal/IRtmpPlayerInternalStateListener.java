/*
 * Callbacks a pull-stream player raises: the playout buffer moving between underrun, normal and
 * speed-up, the outcome and cost of stream setup, and the bytes received.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

/**
 * Internal state of a pull-stream player: its playout buffer, the stream setup and the bytes
 * received.
 */
public interface IRtmpPlayerInternalStateListener {
    enum AudioBufferState {
        AUDIO_PLAYER_UNDERRUN,
        AUDIO_PLAYER_NORMAL,
        AUDIO_PLAYER_SPEEDUP
    }

    void onAudioBufferStateChanged(AudioBufferState state);

    void onRtmpInit(boolean success, long costMs);

    void onRtmpTraffic(long bytes);
}
