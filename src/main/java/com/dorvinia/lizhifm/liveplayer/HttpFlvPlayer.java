/*
 * Runs a decode thread that takes FLV bytes from a CycleBuffer filled by the HTTP download thread.
 * It rebuilds each tag in a fixed 4096-byte scratch array and feeds AAC audio tags to the native
 * JNIFlvDecoder. Decoded PCM becomes little-endian bytes in a second CycleBuffer that the
 * AudioPlayerThread plays. The time between decoded frames decides when that playback is suspended
 * or resumed and when traffic is reported. Callers set listeners and then call init once, which
 * creates the decoder and starts the thread; release only clears the running flag, and run's
 * finally block frees the decoder and the audio thread.
 */
package com.dorvinia.lizhifm.liveplayer;

import android.util.Log;

import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener;
import com.dorvinia.lizhifm.liveutilities.JNIFlvDecoder;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.util.Arrays;

/**
 * Reads FLV data from a cycle buffer, decodes the audio tags to PCM and hands
 * them to the audio player thread. Synchronisation data carried in video tags
 * is forwarded to the live player listener.
 */
public class HttpFlvPlayer extends Thread {
    private LivePlayerController.ILivePlayerListener livePlayerListener;
    private JNIFlvDecoder flvDecoder;
    /**
     * Native handle returned by JNIFlvDecoder.init; every decoder and release call passes it, and
     * it is valid only until run's finally block releases it.
     */
    private long decoderHandle;
    /**
     * Input shared with the download thread; null until init is called.
     */
    private CycleBuffer cycleBuffer;
    private IRtmpPlayerInternalStateListener internalStateListener;
    /**
     * Used only to size the PCM buffer in run; nothing in this class changes it.
     */
    private int sampleRate = 44100;
    private boolean running = false;
    private boolean muted = false;
    /**
     * While paused, run parses nothing and only sleeps.
     */
    private boolean paused = false;
    /**
     * Created with this object and set to null when run ends, which is why every reader
     * null-checks it.
     */
    private AudioPlayerThread audioPlayerThread = new AudioPlayerThread();

    public HttpFlvPlayer() {
        Log.e("HttpFlvPlayer", "HttpFlvPlayer ");
    }

    /** Converts 16-bit samples to little-endian bytes. */
    private byte[] shortsToBytes(short[] samples, int count) {
        // A null array or a count of zero or less gives null; otherwise sample 0x1234 becomes 0x34
        // then 0x12.
        if (samples != null && count > 0) {
            byte[] bytes = new byte[count * 2];
            for (int index = 0; index < count; index++) {
                int offset = index * 2;
                bytes[offset] = (byte) (samples[index] & 0xff);
                bytes[offset + 1] = (byte) (samples[index] >> 8 & 0xff);
            }
            return bytes;
        }
        return null;
    }

    /** Reads a big-endian 24-bit unsigned value. */
    public int readUInt24(byte[] bytes, int offset) {
        // Masking undoes sign extension of negative bytes; for example, bytes 0x01 0x02 0x03 give
        // 0x010203 = 66051.
        int high = bytes[offset] << 16 & 0xff0000 | bytes[offset + 1] << 8 & 0xff00;
        return bytes[offset + 2] & 0xff | high;
    }

    /**
     * Returns the audio thread's buffered duration in milliseconds, not a byte count, or 0 once
     * run has released the audio thread.
     */
    public int getBufferedSize() {
        AudioPlayerThread audioPlayerThread = this.audioPlayerThread;
        if (audioPlayerThread != null) {
            return audioPlayerThread.getBufferedDurationMs();
        }
        return 0;
    }

    /**
     * Call this only once per instance: it calls Thread.start, which throws
     * IllegalThreadStateException on a second call.
     */
    public void init(CycleBuffer cycleBuffer) {
        Log.e("HttpFlvPlayer", "init cycleBufferByte = " + cycleBuffer);
        this.decoderHandle = (flvDecoder = new JNIFlvDecoder()).init();
        this.cycleBuffer = cycleBuffer;
        running = true;
        start();
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    public void mutePlayer(boolean muted) {
        Log.e("HttpFlvPlayer", "mutePlayer muted = " + muted);
        this.muted = muted;
    }

    /**
     * Only clears the flag; the loop sees it on its next pass, and run's finally block does the
     * freeing.
     */
    public void release() {
        Log.e("HttpFlvPlayer", "HttpFlvPlayer release");
        running = false;
    }

    public void resumeHttp() {
        AppLogger.info("HttpFlvPlayer resumeHttp");
        paused = false;
    }

    public void setLivePlayerListener(LivePlayerController.ILivePlayerListener listener) {
        Log.e("HttpFlvPlayer", "setLivePlayerListener = " + listener);
        livePlayerListener = listener;
    }

    /**
     * The listener is kept for traffic reports and also passed to the audio thread; after run ends
     * only the field is updated.
     */
    public void setPlayerInternalStateListener(IRtmpPlayerInternalStateListener internalStateListener) {
        Log.e("HttpFlvPlayer", "setPlayerInternalStateListener = " + internalStateListener);
        this.internalStateListener = internalStateListener;
        AudioPlayerThread audioPlayerThread = this.audioPlayerThread;
        if (audioPlayerThread != null) {
            audioPlayerThread.setStateListener(internalStateListener);
        }
    }

    @Override
    public void run() {
        Log.e("HttpFlvPlayer", "HttpFlvPlayer run start");
        byte[] flvData = new byte[4096];
        byte[] readBuffer = new byte[4096];
        short[] pcm = new short[4096];
        try {
            // 44100 * 5 * 4 = 882000 bytes, five seconds at four bytes per 44.1 kHz sample frame.
            CycleBuffer pcmBuffer = new CycleBuffer(sampleRate * 5 * 4);
            this.audioPlayerThread.startPlayback(pcmBuffer);
            long lastFrameTime = 0L;
            long lastStutterTime = 0L;
            int frameCount = 0;
            while (this.running) {
                // Parsing waits for at least 2048 buffered bytes; each pass first takes 13 bytes:
                // an 11-byte tag header plus two body bytes, or the 9-byte file header plus the
                // 4-byte first previous-tag size.
                if (!paused && cycleBuffer.getAvailableBytes() >= 2048) {
                    cycleBuffer.read(readBuffer, 13);
                    // "FLV" file header: header, metadata tag and first audio tag
                    if (readBuffer[0] == 70 && readBuffer[1] == 76 && readBuffer[2] == 86) {
                        System.arraycopy(readBuffer, 0, flvData, 0, 4);
                        cycleBuffer.read(readBuffer, 4);
                        // Reads the script tag's type byte and 24-bit data size; the rest of that
                        // tag is data size + 11 bytes (7 header bytes, the data and a 4-byte
                        // previous-tag size).
                        int metaDataLength = readUInt24(readBuffer, 1);
                        Log.e("HttpFlvPlayer", "startConnection onMetaData len = " + metaDataLength);
                        // Example: 300 bytes of metadata need 17 + 300 + 11 + 4 = 332 bytes of
                        // flvData; larger tags are abandoned, and the bytes already read are not
                        // put back.
                        if (17 + metaDataLength + 11 + 4 > flvData.length) {
                            continue;
                        }
                        System.arraycopy(readBuffer, 0, flvData, 13, 4);
                        int metaDataRead = cycleBuffer.read(readBuffer, metaDataLength + 11);
                        System.arraycopy(readBuffer, 0, flvData, 17, metaDataRead);
                        int position = 17 + metaDataRead;
                        cycleBuffer.read(readBuffer, 4);
                        int audioFrameLength = readUInt24(readBuffer, 1);
                        Log.e("HttpFlvPlayer", "startConnection audioframe len = " + audioFrameLength);
                        System.arraycopy(readBuffer, 0, flvData, position, 4);
                        int audioOffset = position + 4;
                        int audioTagLength = audioFrameLength + 11;
                        if (audioOffset + audioTagLength > flvData.length) {
                            continue;
                        }
                        cycleBuffer.read(readBuffer, audioTagLength);
                        System.arraycopy(readBuffer, 0, flvData, audioOffset, audioTagLength);
                        int frameLength = audioOffset + audioTagLength;
                        // Hands the header, metadata and first audio tag to the decoder in one
                        // call; the return value and PCM from this call are not used.
                        this.flvDecoder.decoder(this.decoderHandle, flvData, frameLength, pcm);
                        Log.e("HttpFlvPlayer", "startConnection framelen = " + frameLength);
                        continue;
                    }
                    // not an audio, video or script tag: resynchronise on the next AAC audio tag
                    if (readBuffer[0] != 8 && readBuffer[0] != 9 && readBuffer[0] != 18) {
                        Log.e("HttpFlvPlayer", "startConnection start find audio frame !");
                        cycleBuffer.read(readBuffer, 1024);
                        for (int index = 0; index < 1024; index++) {
                            if (readBuffer[index] == 8 && (readBuffer[index + 11] & 0xff) == 175
                                    && readBuffer[index + 12] == 1) {
                                Log.e("HttpFlvPlayer",
                                        "startConnection end find audio flvFrame[i] = " + (int) readBuffer[index]);
                                cycleBuffer.skipBytes(1024 - index);
                                cycleBuffer.read(readBuffer, 13);
                                break;
                            }
                        }
                    }
                    // If readBuffer still does not start with a tag type, the pass ends and the
                    // next one reads 13 fresh bytes.
                    if (readBuffer[0] != 8 && readBuffer[0] != 9 && readBuffer[0] != 18) {
                        continue;
                    }
                    // AAC raw audio tag
                    if (readBuffer[0] == 8 && (readBuffer[11] & 0xff) == 175 && readBuffer[12] == 1) {
                        System.arraycopy(readBuffer, 0, flvData, 0, 13);
                        // Data size minus the two body bytes already read, plus the 4-byte
                        // previous-tag size, gives data size + 2; a 400-byte tag needs 402 more
                        // bytes and a 415-byte frame.
                        int bodyLength = readUInt24(readBuffer, 1) + 2;
                        if (13 + bodyLength > flvData.length) {
                            continue;
                        }
                        cycleBuffer.read(readBuffer, bodyLength);
                        System.arraycopy(readBuffer, 0, flvData, 13, bodyLength);
                        int decoded = this.flvDecoder.decoder(this.decoderHandle, flvData, 13 + bodyLength, pcm);
                        // The result is treated as a byte count: 4096 gives 2048 samples and 4096
                        // PCM bytes; results of 8 or less are dropped.
                        if (decoded > 8) {
                            byte[] pcmBytes = shortsToBytes(pcm, decoded / 2);
                            // Muted audio is still decoded and written, as zeros, so the PCM
                            // buffer keeps filling at the stream's rate.
                            if (this.muted) {
                                Arrays.fill(pcmBytes, (byte) 0);
                            }
                            pcmBuffer.write(pcmBytes, pcmBytes.length);
                            // lastStutterTime starts at 0, so this branch resumes the audio thread
                            // once bufferThresholdSec seconds have passed since the last resume or
                            // stall; that frame is not timed.
                            if (System.currentTimeMillis() - lastStutterTime > AudioPlayerThread.bufferThresholdSec * 1000) {
                                if (this.audioPlayerThread != null) {
                                    this.audioPlayerThread.setSuspended(false);
                                }
                                lastStutterTime = System.currentTimeMillis();
                                continue;
                            }
                            // Seeding lastFrameTime on the first timed frame makes its gap zero.
                            if (frameCount == 0) {
                                lastFrameTime = System.currentTimeMillis();
                            }
                            long timeDiff = System.currentTimeMillis() - lastFrameTime;
                            // A gap longer than balanceRatio seconds counts as a stall: the gap in
                            // ms is reported as traffic, playback is suspended, and
                            // lastStutterTime restarts the wait before the branch above resumes
                            // it.
                            if (timeDiff > AudioPlayerThread.balanceRatio * 1000.0F) {
                                if (internalStateListener != null && lastStutterTime != 0L) {
                                    internalStateListener.onRtmpTraffic(timeDiff);
                                }
                                this.audioPlayerThread.setSuspended(true);
                                lastStutterTime = System.currentTimeMillis();
                                AppLogger.info("AuidoPlayerThread time diff = " + timeDiff);
                            }
                            lastFrameTime = System.currentTimeMillis();
                            frameCount++;
                        }
                        continue;
                    }
                    // AVC key frame NALU tag, may carry "EXIN" synchronisation data
                    if (readBuffer[0] == 9 && (readBuffer[11] & 0xff) == 23 && readBuffer[12] == 1) {
                        System.arraycopy(readBuffer, 0, flvData, 0, 13);
                        int bodyLength = readUInt24(readBuffer, 1) + 2;
                        if (13 + bodyLength > flvData.length) {
                            continue;
                        }
                        cycleBuffer.read(readBuffer, bodyLength);
                        System.arraycopy(readBuffer, 0, flvData, 13, bodyLength);
                        // Body bytes 13 to 16 hold the marker, byte 17 holds the payload length (0
                        // to 255), and the payload starts at 18.
                        if (flvData[13] == 69 && flvData[14] == 88 && flvData[15] == 73 && flvData[16] == 78) {
                            int syncLength = flvData[17] & 0xff;
                            byte[] syncData = new byte[syncLength];
                            System.arraycopy(flvData, 18, syncData, 0, syncLength);
                            if (livePlayerListener != null) {
                                livePlayerListener.onReceiveSynchronData(syncData, syncLength);
                            }
                        }
                    }
                    continue;
                }
                // Reached when paused or when fewer than 2048 bytes are buffered.
                Thread.sleep(2L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Nulling the fields makes getBufferedSize and setPlayerInternalStateListener skip the
            // released objects.
            JNIFlvDecoder flvDecoder = this.flvDecoder;
            if (flvDecoder != null) {
                flvDecoder.release(this.decoderHandle);
                this.flvDecoder = null;
            }
            AudioPlayerThread audioPlayerThread = this.audioPlayerThread;
            if (audioPlayerThread != null) {
                audioPlayerThread.release();
                this.audioPlayerThread = null;
            }
        }
    }
}
