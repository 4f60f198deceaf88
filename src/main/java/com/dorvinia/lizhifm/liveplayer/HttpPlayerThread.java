/*
 * Downloads one HTTP-FLV stream per thread. run opens the URL with retries and reports preparation
 * and init results to the listeners. On HTTP 200 it copies the body, in reads of up to 20480
 * bytes, into a 1 MiB CycleBuffer read by the owned HttpFlvPlayer. Control methods and listener
 * setters forward to that player, and stopHttp sets a flag checked between reads. Callers set
 * listeners and call init with the URI before start.
 */
package com.dorvinia.lizhifm.liveplayer;

import android.net.Uri;
import android.util.Log;

import com.dorvinia.lizhifm.liveinteractive.internal.IRtmpPlayerInternalStateListener;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads an HTTP-FLV stream into a cycle buffer that is consumed by {@link HttpFlvPlayer}.
 */
public class HttpPlayerThread extends Thread {
    private LivePlayerController.ILivePlayerListener livePlayerListener;
    /**
     * Volatile so that a stopHttp call from another thread is seen by the read loop.
     */
    private volatile boolean stopped;
    private String urlPath;
    private IRtmpPlayerInternalStateListener internalStateListener;
    /**
     * In milliseconds; set by setConnectTimeout and read each time a connection is opened.
     */
    private int connectTimeout = 5000;
    /**
     * Created with this thread; run starts it through init and releases it in its finally block.
     */
    private HttpFlvPlayer flvPlayer = new HttpFlvPlayer();

    public HttpPlayerThread() {
        Log.e("HttpPlayerThread", "HttpPlayerThread");
    }

    /** Opens a connection, trying up to three times. */
    private HttpURLConnection checkStreamExist(URL url) {
        // tryCount++ < 3 allows three attempts; after three failures tryCount is 4 when logged.
        int tryCount = 0;
        while (tryCount++ < 3) {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(5000);
                // getResponseMessage sends the request, so a connect failure or timeout throws
                // here and leads to a retry after 200 ms.
                connection.getResponseMessage();
                return connection;
            } catch (Exception e) {
                Log.e("HttpPlayerThread", "checkStreamExist Exception = " + e);
                e.printStackTrace();
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignored) {
                    // retry anyway
                }
            }
        }
        Log.e("HttpPlayerThread", "checkStreamExist tryCount = " + tryCount);
        return null;
    }

    /**
     * Returns null without calling onError when all three attempts fail; if a later step throws,
     * it reports the exception text through onError first.
     */
    private HttpURLConnection startConnection() {
        String urlPath = this.urlPath;
        Log.e("HttpPlayerThread", "startConnection urlPath = " + urlPath);
        try {
            HttpURLConnection connection = checkStreamExist(new URL(urlPath));
            if (connection == null) {
                return null;
            }
            connection.connect();
            String responseMessage = connection.getResponseMessage();
            String contentType = connection.getContentType();
            int responseCode = connection.getResponseCode();
            Log.e("HttpPlayerThread", "startConnection response = " + responseMessage);
            Log.e("HttpPlayerThread", "startConnection contentType = " + contentType);
            Log.e("HttpPlayerThread", "startConnection resultCode = " + responseCode);
            return connection;
        } catch (SocketTimeoutException e) {
            if (livePlayerListener != null) {
                Log.e("HttpPlayerThread", "onErrorMsg = " + e.toString());
                livePlayerListener.onError(e.toString());
            }
            e.printStackTrace();
            Log.e("HttpPlayerThread", "startConnection SocketTimeoutException e = " + e);
        } catch (Exception e) {
            if (livePlayerListener != null) {
                Log.e("HttpPlayerThread", "onErrorMsg = " + e.toString());
                livePlayerListener.onError(e.toString());
            }
            e.printStackTrace();
            Log.e("HttpPlayerThread", "startConnection Exception e = " + e);
        }
        return null;
    }

    public int getBufferedSize() {
        HttpFlvPlayer flvPlayer = this.flvPlayer;
        if (flvPlayer != null) {
            return flvPlayer.getBufferedSize();
        }
        return 0;
    }

    /**
     * A null uri keeps the previous urlPath; stopped is reset so the next run will read.
     */
    public void init(Uri uri) {
        Log.e("HttpPlayerThread", "init");
        if (uri != null) {
            urlPath = uri.toString();
        }
        this.stopped = false;
    }

    public boolean isRunning() {
        return isAlive();
    }

    public boolean isPlaying() {
        HttpFlvPlayer flvPlayer = this.flvPlayer;
        if (flvPlayer == null) {
            return false;
        }
        return isAlive() && this.flvPlayer.isPlaying();
    }

    public void mutePlayer(boolean muted) {
        HttpFlvPlayer flvPlayer = this.flvPlayer;
        if (flvPlayer != null) {
            flvPlayer.mutePlayer(muted);
        }
    }

    public void resumeHttp() {
        AppLogger.info("HttpPlayerThread resumeHttp");
        HttpFlvPlayer flvPlayer = this.flvPlayer;
        if (flvPlayer != null) {
            flvPlayer.resumeHttp();
        }
    }

    public void setLivePlayerListener(LivePlayerController.ILivePlayerListener listener) {
        Log.e("HttpPlayerThread", "setLivePlayerListener = " + listener);
        livePlayerListener = listener;
        HttpFlvPlayer flvPlayer = this.flvPlayer;
        if (flvPlayer != null) {
            flvPlayer.setLivePlayerListener(listener);
        }
    }

    public void setLiveProtocolListener(LivePlayerController.ILiveProtocolListener listener) {
        Log.e("HttpPlayerThread", "listener = " + listener);
    }

    public void setPlayerInternalStateListener(IRtmpPlayerInternalStateListener internalStateListener) {
        Log.e("HttpPlayerThread", "setPlayerInternalStateListener = " + internalStateListener);
        HttpFlvPlayer flvPlayer = this.flvPlayer;
        if (flvPlayer != null) {
            flvPlayer.setPlayerInternalStateListener(internalStateListener);
        }
        this.internalStateListener = internalStateListener;
    }

    /** Sets the connect timeout in seconds. */
    public void setConnectTimeout(int seconds) {
        // Example: 3 gives 3000 ms; only later connections use it, and the read timeout stays at
        // 5000 ms.
        connectTimeout = seconds * 1000;
    }

    public void stopHttp() {
        AppLogger.info("HttpPlayerThread stopHttp");
        // The loop checks this only between reads, so a blocked read keeps going until data
        // arrives or the 5-second read timeout throws.
        stopped = true;
    }

    @Override
    public void run() {
        AppLogger.error("HttpPlayerThread run start id = %d", Thread.currentThread().getId());
        if (livePlayerListener != null) {
            AppLogger.info("HttpPlayerThread", "onPrepare");
            livePlayerListener.onPrepare();
        }
        // Connection setup time, measured from here, goes to onRtmpInit together with the success
        // flag.
        long startTime = System.currentTimeMillis();
        HttpURLConnection connection = startConnection();
        // On failure the order is onInitResult(false), onRtmpInit(false, ms), then onPause(201),
        // and run returns before the try block, so the player is neither started nor released.
        if (connection == null) {
            AppLogger.info("HttpPlayerThread startConnection init failed");
            if (livePlayerListener != null) {
                livePlayerListener.onInitResult(false);
            }
            if (this.internalStateListener != null) {
                long elapsed = System.currentTimeMillis() - startTime;
                this.internalStateListener.onRtmpInit(false, elapsed);
            }
            if (livePlayerListener != null) {
                livePlayerListener.onPause(201);
            }
            AppLogger.error("HttpPlayerThread run return id = %d", Thread.currentThread().getId());
            return;
        }
        if (this.internalStateListener != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            this.internalStateListener.onRtmpInit(true, elapsed);
        }
        if (livePlayerListener != null) {
            AppLogger.info("HttpPlayerThread onPrepared");
            livePlayerListener.onPrepared();
        }
        try {
            // Any status other than 200 after a connection reports onInitResult(false) and
            // onPause(201) instead.
            if (200 == connection.getResponseCode()) {
                if (livePlayerListener != null) {
                    livePlayerListener.onInitResult(true);
                }
                byte[] data = new byte[20480];
                CycleBuffer cycleBuffer = new CycleBuffer(1048576);
                // Starts the decode thread before any stream bytes arrive; it idles until 2048
                // bytes are buffered.
                flvPlayer.init(cycleBuffer);
                InputStream inputStream = connection.getInputStream();
                int readCount = 0;
                while (!this.stopped) {
                    connection.setReadTimeout(5000);
                    int read = inputStream.read(data);
                    if (read > 0) {
                        // readCount is zero only on the first non-empty read, so onStartPlay fires
                        // once per run.
                        if (readCount == 0 && livePlayerListener != null) {
                            AppLogger.info("HttpPlayerThread onStartPlay");
                            AppLogger.error("HttpPlayerThread onFirstFrameRecived HttpPlayerThread onStartPlay");
                            livePlayerListener.onStartPlay();
                        }
                        cycleBuffer.write(data, read);
                        readCount++;
                        continue;
                    }
                    // End of stream (-1) or an empty read ends the loop with onPause(203).
                    AppLogger.info("HttpPlayerThread startConnection < 0 httpConn = " + connection);
                    if (livePlayerListener != null) {
                        livePlayerListener.onPause(203);
                    }
                    break;
                }
                if (inputStream != null) {
                    try {
                        AppLogger.info("HttpPlayerThread flvPlayer close " + urlPath);
                        inputStream.close();
                    } catch (IOException e) {
                        AppLogger.info("HttpPlayerThread stream.close() exception =  " + e.toString());
                    }
                }
                // Reached, and the listener cleared, only after the read loop ends without an
                // exception.
                this.internalStateListener = null;
            } else {
                AppLogger.info("HttpPlayerThread startConnection init failed");
                if (livePlayerListener != null) {
                    livePlayerListener.onInitResult(false);
                    livePlayerListener.onPause(201);
                }
            }
        } catch (Exception e) {
            if (livePlayerListener != null) {
                AppLogger.info("HttpPlayerThread onErrorMsg = " + e.toString());
                livePlayerListener.onPause(203);
                livePlayerListener.onError(e.toString());
            }
            e.printStackTrace();
            AppLogger.info("HttpPlayerThread run e = " + e);
        } finally {
            AppLogger.error("HttpPlayerThread run finally id = %d", Thread.currentThread().getId());
            // release only clears the player's running flag; its own thread frees the decoder and
            // audio thread.
            if (flvPlayer != null) {
                AppLogger.info("HttpPlayerThread flvPlayer release " + urlPath);
                flvPlayer.release();
            }
        }
    }
}
