/*
 * Pulls audio from an RTMP stream on its own thread and feeds it to playback. run builds a stereo
 * 44.1 kHz AudioTrack, opens the stream through JNIRtmpDump, then loops reading packets and
 * writing them into a CycleBuffer that an AudioPlayerThread drains. setDataSource and the listener
 * setters must be called before start(), because run reads uri, handShakeTimeout and both
 * listeners from fields. After a successful init the thread stays paused until resumeRtmp is
 * called, and stopRtmp or destroyRtmp only raise a flag that the loop checks once per pass. Every
 * exit from run goes through releaseInternal, which frees the native and audio resources and drops
 * the listeners.
 */
package com.dorvinia.lizhifm.liveplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;

import com.dorvinia.lizhifm.audio.AudioTrackFactory;
import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener;
import com.dorvinia.lizhifm.liveutilities.JNIRtmpDump;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.util.Arrays;

public class RtmpPlayThread extends Thread {
    private boolean paused;

    /**
     * Only logs and clears the stop flag; its arguments are not stored, so the source and timeout
     * come only from setDataSource.
     */
    public RtmpPlayThread(Context context, RTMPPlayer player, int handShakeTimeout) {
        AppLogger.error("RtmpPlayThread RtmpPlayThread");
        stopRtmp = false;
    }

    private LivePlayerController.ILivePlayerListener playerListener;
    private IRtmpPlayerInternalStateListener internalStateListener;
    private String uri;
    private AudioTrack audioTrack = null;
    private JNIRtmpDump rtmpDump = null;
    private boolean stopRtmp = false;
    private long startTime = 0;
    private int handShakeTimeout = 5;
    private long totalReadTime = 0L;
    private long firstReadTime = 0L;
    private long firstDataTime = 0L;
    private long totalBytes = 0L;
    private byte[] pcmDataBuf;
    private int packetCount;
    private long lastReportTime;
    private boolean muteData = false;
    AudioPlayerThread  rdsUtils;
    /**
     * Returns false only when the native init returns -1, and then reports onPause(201). The local
     * startTime shadows the field, so timing the handshake leaves the playback start time alone,
     * and the elapsed milliseconds go to onRtmpInit.
     */
    private boolean initRtmp(String url, int timeout) {
        boolean result = true;
        long startTime = System.currentTimeMillis();
        int res = rtmpDump.rtmpInit(url, timeout);
        AppLogger.error("RtmpPlayThread rtmpInit res = %d", res);
        if (res == -1) {
            result = false;
            if (playerListener != null) {
                playerListener.onPause(201);
            }
        } else {
            // playback stays paused until resumeRtmp() is called
            paused = true;
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        }
        rtmpDump.setAlive(result);
        long initTime = System.currentTimeMillis() - startTime;
        if (internalStateListener != null) {
            internalStateListener.onRtmpInit(result, initTime);
        }
        return result;
    }
    /**
     * Runs on every exit path of run, including a failed AudioTrack build or init. Once it nulls
     * the listeners, no later callback reaches the caller; startTime and lastReportTime keep their
     * values.
     */
    private void releaseInternal() {
        AppLogger.info("RtmpPlayThread releaseInternal");
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (rtmpDump != null) {
            rtmpDump.rtmpRelease();
            rtmpDump = null;
        }
        if (rdsUtils != null) {
            rdsUtils.release();
            rdsUtils = null;
        }
        internalStateListener = null;
        playerListener = null;
        totalReadTime = 0L;
        firstReadTime = 0L;
        firstDataTime = 0L;
        totalBytes = 0L;
        packetCount = 0;
    }

    /**
     * Has the same effect as stopRtmp: the loop sees the flag only after its current read or sleep
     * returns.
     */
    public void destroyRtmp() {
        AppLogger.error("RtmpPlayThread destroyRtmp");
        stopRtmp = true;
    }

    /**
     * Reports 0 before run creates the playback thread and after releaseInternal has dropped it.
     */
    public int getBufferedAmount() {
        if (rdsUtils!=null) return rdsUtils.getBufferedDurationMs();
        return 0;
    }

    public boolean isActive() {
        return isAlive() && !paused && !stopRtmp;
    }

    public void setMuted(boolean muted) {
        this.muteData = muted;
    }

    /**
     * Clears the flag the run loop polls and restarts the track. A call made before initRtmp
     * succeeds is undone, because initRtmp sets paused again.
     */
    public synchronized void resumeRtmp() {
        AppLogger.error("RtmpPlayThread resumeRtmp");
        paused = false;
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    /**
     * The context is not used; uri must be non-null, since its string form is taken here.
     */
    public void setDataSource(Context context, Uri uri, int handShakeTimeout) {
        AppLogger.error("RtmpPlayThread setDataSource uri = " + uri);
        AppLogger.error("RtmpPlayThread setDataSource handShakeTimeout = " + handShakeTimeout);
        this.uri = uri.toString();
        this.handShakeTimeout = handShakeTimeout;
    }

    public void setPlayerListener(LivePlayerController.ILivePlayerListener listener) {
        playerListener = listener;
    }


    public void setInternalStateListener(IRtmpPlayerInternalStateListener listener) {
        internalStateListener = listener;
    }
    public void stopRtmp() {
        AppLogger.error("RtmpPlayThread stopRtmp");
        stopRtmp = true;
    }

    @Override
    public void run() {
        // If the track cannot be built, the thread ends before onPrepare, after releaseInternal
        // has released what exists so far.
        AudioTrackFactory.AudioTrackBuilder audioBuilder = AudioTrackFactory.create();
        audioBuilder.setChannelCount(2);
        audioBuilder.setSampleRate(44100);
        audioTrack = audioBuilder.build();
        if (audioTrack == null) {
            AppLogger.error("RtmpPlayThread createAudioTrack fail finally");
            releaseInternal();
            return;
        }

        if (playerListener != null) {
            playerListener.onPrepare();
        }
        AppLogger.error("rtmp stream play thread start to run!");
        rtmpDump = new JNIRtmpDump();
        rtmpDump.setRTMPPlayerListener(playerListener);
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        boolean initResult = initRtmp(uri, handShakeTimeout);
        if (!initResult) {
            releaseInternal();
            return;
        }


        int agcThread = 882000;
        // The buffer is shared: this thread writes each packet into it and the AudioPlayerThread
        // started just below reads from it.
        CycleBuffer cycleBuffer = new CycleBuffer(agcThread);
        rdsUtils = new AudioPlayerThread();
        rdsUtils.setStateListener(internalStateListener);
        rdsUtils.startPlayback(cycleBuffer);
        // lastSuspendTime starts at 0, so the first packet written always takes the resume branch.
        // startCountTime and continuedCount measure gaps between writes, and readCount counts null
        // reads.
        long lastSuspendTime = 0;
        long continuedReadCount = 0;
        long startCountTime = 0;
        int continuedCount = 0;
        int readCount = 0;
        try {
            while (true) {
                // While paused, the track is held and the loop polls every 10 ms, still checking
                // stopRtmp at the end of each pass.
                if (paused && audioTrack != null) {
                    audioTrack.pause();
                    Thread.sleep(10);
                } else {
                    long temp = System.currentTimeMillis();
                    pcmDataBuf = rtmpDump.rtmpRead();

                    // Packets of 8 bytes or fewer are neither buffered nor counted, and unlike a
                    // null read they do not cause the 200 ms back-off.
                    if (pcmDataBuf != null && pcmDataBuf.length > 8) {
                        // Muting zeroes the samples but still buffers them, so timing, counters
                        // and reports run as if audio were playing.
                        if (muteData) {
                            Arrays.fill(pcmDataBuf,(byte) 0);
                        }
                        cycleBuffer.write(pcmDataBuf, pcmDataBuf.length);
                        // Once more than bufferThresholdSec seconds have passed since the last
                        // suspend change, playback is resumed; within that window a gap between
                        // reads longer than balanceRatio seconds suspends it and is reported as
                        // traffic.
                        if ( System.currentTimeMillis() - lastSuspendTime > AudioPlayerThread.bufferThresholdSec*1000 ) {
                            if (rdsUtils != null)
                               rdsUtils.setSuspended(false);
                            lastSuspendTime = System.currentTimeMillis();
                        } else {
                            // startCountTime is reset after every write handled in this branch, so
                            // timeDiff is the gap since the previous such write. For example, a
                            // packet arriving 1500 ms after the last one gives timeDiff 1500 and
                            // suspends playback whenever balanceRatio*1000 is below 1500.
                            continuedCount++;
                            if (continuedCount==1) {
                                startCountTime = System.currentTimeMillis();
                            }
                            long currentTime = System.currentTimeMillis();
                            long timeDiff = currentTime - startCountTime;
                            if (timeDiff> AudioPlayerThread.balanceRatio*1000.0F){
                                if (internalStateListener != null && lastSuspendTime!=0) {
                                    internalStateListener.onRtmpTraffic(timeDiff);
                                }
                                rdsUtils.setSuspended(true);
                                lastSuspendTime = System.currentTimeMillis();
                                AppLogger.error("AuidoPlayerThread time diff = "+timeDiff);
                            }
                            startCountTime = System.currentTimeMillis();
                        }
                    }
                    // Adds up the time spent reading and buffering in the current report window;
                    // firstReadTime marks the first read attempt, even one that returned nothing.
                    totalReadTime += (System.currentTimeMillis() - temp);
                    if (firstReadTime == 0L) {
                        firstReadTime = System.currentTimeMillis();
                    }
                    if (pcmDataBuf != null) {
                        if (pcmDataBuf.length > 8) {
                            // continuedReadCount only ever grows, so onStartPlay fires once, on
                            // the first real audio packet.
                            ++continuedReadCount;
                            if (firstDataTime == 0L) {
                                firstDataTime = System.currentTimeMillis();
                            }
                            totalBytes += pcmDataBuf.length;
                            ++packetCount;
                            if (playerListener != null && continuedReadCount == 1) {
                                playerListener.onStartPlay();
                                AppLogger.error("RtmpPlayThread mRTMPTheadListener onPlay !");
                            }
                            // lastReportTime starts at 0, so the first packet reports at once and
                            // later reports come at most once a second. The per-window counters
                            // are zeroed after each report, while the first-time stamps persist.
                            if (playerListener != null && System.currentTimeMillis() - lastReportTime > 1000) {
                                playerListener.reportData(startTime, firstReadTime, firstDataTime, packetCount, totalReadTime, totalBytes);
                                lastReportTime = System.currentTimeMillis();
                                packetCount = 0;
                                totalReadTime = 0L;
                                totalBytes = 0L;
                            }
                        }
                    } else {
                        AppLogger.error("RtmpPlayThread read data failed! mRtmpDump = " + rtmpDump);
                        AppLogger.error("RtmpPlayThread read data failed! pcmDataBuf = " + pcmDataBuf);
                        if (pcmDataBuf == null) {
                            // Successful reads never reset readCount, so the eighth null read over
                            // the whole run ends the loop; earlier failures each sleep 200 ms.
                            if (++readCount >= 8) {
                                break;
                            }
                        }
                        Thread.sleep(200);
                    }
                }
                if (stopRtmp) {
                    break;
                }
            }
        } catch (Exception ex) {
            // Covers an interrupted sleep as well as any runtime error from the native read or
            // buffering; the listener gets the exception text.
            AppLogger.error("RtmpPlayThread catch error!" + ex);
            if (playerListener != null) {
                playerListener.onError(ex.toString());
            }
        } finally {
            AppLogger.error("RtmpPlayThread run finally! mStopRtmp = " + stopRtmp);
            AppLogger.error("RtmpPlayThread run finally! readCount = " + readCount);
            // Any null read at all, not only the ones that end the loop, leads to onPause(203)
            // before resources are released.
            if (readCount > 0 && playerListener != null) {
                playerListener.onPause(203);
            }
            releaseInternal();
        }
    }
}
