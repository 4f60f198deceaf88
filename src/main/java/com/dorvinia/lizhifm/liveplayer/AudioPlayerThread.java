/*
 * Plays 16-bit stereo PCM at 44100 Hz on its own thread, taking fixed 2048-byte frames from a
 * CycleBuffer. Each frame is decoded from little-endian bytes, passed through the native
 * Rubberband handle at a ratio chosen by updateSpeedState, queued in a ring buffer and written to
 * the AudioTrackPlayer. startPlayback must be called once to set everything up and start the
 * thread. release only clears the running flag, and the loop's finally block frees the sink and
 * the native handle. The listener hears only changes between UNDERRUN, SPEEDUP and NORMAL.
 */
package com.dorvinia.lizhifm.liveplayer;

import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener;
import com.dorvinia.lizhifm.liveutilities.JNIRubberband;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

/**
 * Reads 16-bit PCM from a CycleBuffer, passes it through Rubberband to play a backlog faster, and
 * writes the result to AudioTrackPlayer. Buffer state changes are reported to the listener.
 */
public class AudioPlayerThread extends Thread {
    private com.dorvinia.lizhifm.audio.AudioTrackPlayer audioSink = null;
    private int sampleRate = 44100;
    private int channelCount = 2;
    private int frameSize = 2048;
    private volatile boolean running = false;
    private CycleBuffer cycleBuffer;
    /**
     * Thresholds are in seconds of buffered audio. Speed-up starts above 1.2 s (1.2 × 44100 × 2
     * channels × 2 bytes = 211680 bytes) and stops below 0.7 − 0.15 = 0.55 s (97020 bytes), so the
     * gap keeps the ratio from flipping on every frame.
     */
    private float highThreshold = 1.2f;
    private float lowThreshold = 0.7f;
    private float maxTempo = 1.07f;
    private long rubberbandHandle;
    /**
     * Starts equal to the ratio passed to init, so setPlaybackRatio makes no native call until the
     * ratio really changes.
     */
    private float currentRatio = maxTempo;
    private float speedRatio = maxTempo;
    private float normalRatio = 1.0f;
    private JNIRubberband rubberband;
    /**
     * Each setSuspended(true) adds one, but a single setSuspended(false) drops it straight to
     * zero.
     */
    private int suspendDepth = 0;
    private boolean speedingUp = false;
    private IRtmpPlayerInternalStateListener stateListener;
    /**
     * Starts at UNDERRUN so that the first decoded frame always reports NORMAL or SPEEDUP.
     */
    private IRtmpPlayerInternalStateListener.AudioBufferState bufferState = IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_UNDERRUN;
    public static int bufferThresholdSec = 120;
    public static float   balanceRatio = 0.5f;

    public AudioPlayerThread() {
        AppLogger.error("AudioPlayerThread AudioPlayerThread ");
    }

    // while suspended, speed-up is always switched off
    private void updateSpeedState() {
        if (suspendDepth <= 0 && cycleBuffer!=null &&cycleBuffer.getAvailableBytes() > highThreshold * sampleRate * channelCount * 2) {
            speedingUp = true;
            return;
        }
        // Between the two thresholds, the previous decision is kept.
        if (speedingUp) {
            if (suspendDepth > 0 || cycleBuffer!=null && cycleBuffer.getAvailableBytes() < (lowThreshold-0.15f) * sampleRate * channelCount * 2) {
                speedingUp = false;
            }
        } else {
            speedingUp = false;
        }
    }

    private void setPlaybackRatio(float ratio) {
        if (currentRatio != ratio) {
            currentRatio = ratio;
            if (rubberband != null) {
                rubberband.setRatio(rubberbandHandle, ratio);
            }
        }
    }

    /**
     * Divides the buffered bytes by 176.4 bytes per millisecond; for example, 17640 bytes give 100
     * ms. Returns 0 before startPlayback and after the loop ends, when the buffer is null.
     */
    public int getBufferedDurationMs() {
        int remaining = (cycleBuffer != null) ? cycleBuffer.getAvailableBytes() : 0;
        return Math.round(remaining / (channelCount * 2 * sampleRate / 1000.0f));
    }

    public void startPlayback(CycleBuffer buffer) {
        AppLogger.error("AudioPlayerThread init cycleBuffer = " + buffer);
        cycleBuffer = buffer;
        audioSink = new com.dorvinia.lizhifm.audio.AudioTrackPlayer();
        audioSink.init(sampleRate, channelCount);
        rubberband = new JNIRubberband();
        rubberbandHandle = rubberband.init(sampleRate, 1, 0.0f, speedRatio);
        running = true;
        bufferState = IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_UNDERRUN;
        // Thread.start may run only once per object, so startPlayback cannot be repeated on the
        // same instance.
        start();
    }

    public void release() {
        AppLogger.error("AudioPlayerThread release ");
        // The loop sees the flag on its next pass; the sink and native handle are freed in run's
        // finally block, not here.
        running = false;
        stateListener = null;
    }

    public void setStateListener(IRtmpPlayerInternalStateListener listener) {
        stateListener = listener;
    }

    public void setSuspended(boolean suspended) {
        if (suspended) {
            suspendDepth++;
        } else {
            suspendDepth = 0;
        }
    }

    @Override
    public void run() {
        AppLogger.error("AudioPlayerThread run start ");
        com.dorvinia.lizhifm.record.audiomix.AudioRingBuffer rubberOutBuffer = new com.dorvinia.lizhifm.record.audiomix.AudioRingBuffer(20480);
        byte[] frameBuf = new byte[frameSize];
        short[] pcmFrame = new short[frameSize];
        long underrunTime = 0;
        try {
            while (running) {
                // A backlog above 4.8 s (44100 × 4.8 × 4 = 846720 bytes) is dropped entirely
                // rather than sped through.
                if (cycleBuffer.getAvailableBytes() > (int) (sampleRate * 4.8f * 4)) {
                    cycleBuffer.clear();
                }

                // When less than one frame (2048 bytes, about 11.6 ms) is waiting, the loop polls
                // every 2 ms. It reports UNDERRUN only after the shortage has lasted over 300 ms,
                // and only once.
                if (cycleBuffer != null && cycleBuffer.getAvailableBytes() < frameSize) {
                    Thread.sleep(2);
                    if (underrunTime == 0) {
                        underrunTime = System.currentTimeMillis();
                        continue;
                    }
                    if (System.currentTimeMillis() - underrunTime > 300
                            && bufferState != IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_UNDERRUN) {
                        bufferState = IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_UNDERRUN;
                        // Copied to a local because release can set the field to null from another
                        // thread between the check and the call.
                        IRtmpPlayerInternalStateListener listener = stateListener;
                        if (listener != null) {
                            listener.onAudioBufferStateChanged(bufferState);
                        }
                    }
                    continue;
                }

                // CycleBuffer.read is all-or-nothing, so received is either 0 or the full 2048
                // bytes.
                int received = cycleBuffer.read(frameBuf, frameSize);
                underrunTime = 0;
                if (received <= 0) {
                    continue;
                }


                // The low byte is masked to unsigned and the high byte keeps its sign, so bytes
                // 0x34, 0x12 give 0x1234. Only the first received/2 slots are filled.
                short[] src = new short[received ];
                for (int idx = 0; idx < received/ 2; idx++) {
                    src[idx] = (short) ((frameBuf[idx * 2 + 1] << 8
                            | frameBuf[idx * 2] & 255));
                }

                updateSpeedState();
                if (speedingUp) {
                    setPlaybackRatio(speedRatio);
                } else {
                    setPlaybackRatio(normalRatio);
                }

                // Only the first processed entries of src are queued afterwards, so proc's return
                // value decides how much audio reaches the sink.
                int processed = rubberband.proc(rubberbandHandle, src, received/2);
                rubberOutBuffer.write(src, processed);
                // Rounded down to an even count so that interleaved left/right pairs are never
                // split across writes.
                int aligned = rubberOutBuffer.available() - rubberOutBuffer.available() % 2;
                int played = rubberOutBuffer.read(pcmFrame, aligned);
                if (played > 0 && audioSink != null) {
                    audioSink.write(pcmFrame, played);
                }

                // State changes are reported only on transitions, never once per frame.
                if (speedingUp) {
                    if (bufferState != IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_SPEEDUP) {
                        bufferState = IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_SPEEDUP;
                        IRtmpPlayerInternalStateListener listener = stateListener;
                        if (listener != null) {
                            listener.onAudioBufferStateChanged(IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_SPEEDUP);
                        }
                    }
                } else {
                    if (bufferState != IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_NORMAL) {
                        bufferState = IRtmpPlayerInternalStateListener.AudioBufferState.AUDIO_PLAYER_NORMAL;
                        IRtmpPlayerInternalStateListener listener = stateListener;
                        if (listener != null) {
                            listener.onAudioBufferStateChanged(bufferState);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs on normal exit and on interrupt. Afterwards the instance holds no buffer, sink
            // or listener and cannot play again.
            AppLogger.error("AudioPlayerThread run finally ");
            if (audioSink != null) {
                audioSink.release();
                audioSink = null;
            }
            if (rubberband != null) {
                rubberband.release(rubberbandHandle);
                rubberband = null;
            }
            cycleBuffer=null;
            stateListener=null;
        }
    }
}
