/*
 * Acts as both the player listener and Robolectric's audio-data listener, turning callbacks into
 * strings in events and written PCM into samples in played. Both lists are synchronized because
 * player and audio threads add to them while the test thread reads. The two wait methods poll
 * every 10 ms for up to 10 seconds and return silently on timeout, so callers assert afterwards.
 */
package com.dorvinia.lizhifm.liveplayer;

import android.media.AudioTrack;
import android.media.AudioFormat;

import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records what a player tells its listener, and the samples written to audio tracks.
 */
public class PlayerEvents implements LivePlayerController.ILivePlayerListener, ShadowAudioTrack.OnAudioDataWrittenListener {
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final List<Short> played = Collections.synchronizedList(new ArrayList<>());

    public void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            Thread.sleep(10);
        }
    }

    public void waitForSamples(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && played.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Override
    public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
        for (int i = 0; i + 1 < data.length; i += 2) {
            // Rebuilds little-endian 16-bit samples: the low byte is masked and the high byte
            // keeps its sign, so 0x2E, 0xFB gives -1234. An odd last byte is dropped.
            played.add((short) (data[i] & 0xff | data[i + 1] << 8));
        }
    }

    @Override public void onInitResult(boolean res) { events.add("init " + res); }
    @Override public void onPrepare() { events.add("prepare"); }
    @Override public void onPrepared() { events.add("prepared"); }
    @Override public void onStartPlay() { events.add("start"); }
    @Override public void onPause(int message) { events.add("pause " + message); }
    @Override public void onError(String msg) { events.add("error"); }
    @Override public void onNullStream(String url) { events.add("null stream"); }
    /**
     * Decodes the whole array with the platform charset and ignores size.
     */
    @Override public void onReceiveSynchronData(byte[] data, int size) { events.add("sync " + new String(data)); }
    @Override public void reportData(long cnnTime, long bufferDur, long sendDur, int dropCount, long bps, long fps) { }
}
