/*
 * Playback thread that pulls decoded audio samples from native code and pushes them to an
 * AudioTrackPlayer. While paused it polls every 2 ms without reading. Otherwise it reads one
 * buffer, writes it whole, then waits 10 ms. The loop ends when finished is true or the thread is
 * interrupted, and the track is released on the way out.
 */
package com.dorvinia.lizhifm.mediaplayer;

import android.util.Log;

import com.dorvinia.lizhifm.audio.AudioTrackPlayer;

/**
 * Management media player .
 */

public class MediaPlayer extends Thread {
    private AudioTrackPlayer audioTrack         = null;
    private boolean           paused     = true;
    private boolean           finished   = false;

    /**
     * Native call returning the next block of samples; the array length is used as the write size.
     */
    public native short[] readAudioData();

    /**
     * Reads decoded audio data and writes it to the audio track until finished,
     * releasing the track afterwards.
     */
    @Override
    public void run() {
        Log.i("MediaPlayer", "MediaPlayer thread running");
        try {
            while (!finished) {
                if (paused) {
                    Thread.sleep(2);
                    // continue skips the 10 ms sleep below, so a paused thread rechecks the flag
                    // every 2 ms.
                    continue;
                } else {
                    short[] leftbuffer = readAudioData();
                    int buf_size = leftbuffer.length;
                    audioTrack.write(leftbuffer, buf_size);
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (audioTrack != null) {
                audioTrack.release();
            }
        }

    }

}
