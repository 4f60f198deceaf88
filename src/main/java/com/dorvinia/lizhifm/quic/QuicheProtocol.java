/*
 * Runs a QUIC connection through JNIQuiche. createConnection parses host and port from the URL and
 * initialises a native handle, then polls it on the IO executor for up to 20 seconds until it
 * reports connected. Once connected it calls onOpen, starts a receive loop that both drains the
 * send queue and reads messages, and starts a one-second heartbeat. The static isRunning and
 * isIniting flags are shared by every instance and gate the loops; release clears them. Outgoing
 * payloads get a strictly increasing mq_timestamp, and incoming ones are passed on only if their
 * mq_timestamp exceeds the last one seen.
 */
package com.dorvinia.lizhifm.quic;

import android.text.TextUtils;
import android.util.Log;

import com.dorvinia.lizhifm.dore.internal.BaseConnectEngine;
import com.dorvinia.lizhifm.lzlogan.Logz;
import com.dorvinia.lizhifm.sdk.platformtools.executor.ThreadExecutor;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class QuicheProtocol extends Thread {
    /**
     * Static and shared by all instances, yet replaced with a fresh empty queue whenever a new
     * instance is constructed.
     */
    private static ConcurrentLinkedQueue<String> sendQueue;
    /**
     * isRunning blocks a second createConnection and keeps the receive loop alive; isIniting keeps
     * the connect polling loop alive.
     */
    private static boolean isRunning;
    private static boolean isIniting;
    private JNIQuiche currentQuiche;
    private long currentHandle;
    /**
     * Last mq_timestamp given to an outgoing payload, kept strictly increasing by sendMessage.
     */
    private long lastSendTimestamp;
    private String host;
    private String url;
    private int port;
    private BaseConnectEngine.IConnectListner connectListener;
    /**
     * Highest mq_timestamp accepted from the server; reset to 0 each time a receive loop starts.
     */
    private long lastReceivedTimestamp = 0;
    private Timer heartbeatTimer = new Timer();


    /**
     * Written by the receive loop from isConnected and read by the heartbeat task, so heartbeats
     * are queued only while the handle reports connected.
     */
    private boolean connected = false;
    /**
     * Installed as JNIQuiche's static listener; on interrupt it clears the running flags and
     * reports failure, but only when a connect listener is set.
     */
    private QuicheProtocol.IQuicListner quicListener = new QuicheProtocol.IQuicListner() {
        @Override
        public void onInterrupt(int errorCode, String errMsg) {
            if (connectListener != null) {
                release();
                connectListener.onFailure(100, "interrupt error");
                Logz.createTree("QuicheProtocol").e("interrupt error = ");
            }
        }
    };
    private List<JNIQuiche> quiches = new ArrayList<>();

    public QuicheProtocol() {
        Logz.createTree("QuicheProtocol").i("QuicheProtocol !");
        sendQueue = new ConcurrentLinkedQueue<>();
    }

    private void startHeartbeat() {
        // A cancelled Timer cannot be scheduled again, so a new one is created; the task fires at
        // once and then every 1000 ms.
        heartbeatTimer.cancel();
        heartbeatTimer = new Timer();
        heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.i("QuicheProtocol", "startHeartbeat mIsConnected " + connected);
                if (currentQuiche != null && connected) {
                    // true queues the raw heartbeat string as is, skipping JSON timestamping.
                    sendMessage("QUIC_HB", true);
                }
            }
        }, 0, 1000);
    }


    public synchronized void createConnection(String url) {
        Logz.createTree("QuicheProtocol").i("creatConnection Thread = " + Thread.currentThread().getId());
        Log.i("QuicheProtocol", "creatConnection Thread = " + Thread.currentThread().getId());
        // A second call while a connection is running or being set up is ignored.
        if (isRunning) {
            return;
        }
        isIniting = true;
        isRunning = true;
        Log.i("QuicheProtocol", "creatConnection Thread 1= " + Thread.currentThread().getId());

        this.url = url;
        host = getUrlHost(url);
        port = getUrlPort(this.url);
        if (null == host || port <= 0) {
            isIniting = false;
            isRunning = false;
            return;
        }
        for (int i = 0; i < 1; i++) {
            JNIQuiche quiche = new JNIQuiche();
            quiche.init(host, port);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            quiches.add(quiche);
        }
        // Polling runs on the IO executor so createConnection returns at once; the outcome arrives
        // later through connectListener.
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                JNIQuiche.setQuicListner(quicListener);
                Logz.createTree("QuicheProtocol").i("execute init size = " + quiches.size());
                long startTime = System.currentTimeMillis();
                // Rechecks the pending handles about every 1 ms until one connects, release clears
                // isIniting, or 20000 ms have passed since startTime.
                while (isIniting) {
                    currentQuiche = null;
                    for (JNIQuiche q : quiches) {
                        if (q != null && q.isConnected(q.getHandle())) {
                            Logz.createTree("QuicheProtocol").i("success handle = " + q.getHandle());
                            currentQuiche = q;
                            // From here on the receive loop and the send path use currentHandle.
                            currentHandle = q.getHandle();
                            Logz.createTree("QuicheProtocol").i("create handle = " + currentHandle);
                            Log.i("QuicheProtocol", "creatConnection Thread onOpen0 ");
                            if (connectListener != null) {
                                connectListener.onOpen();
                                Log.i("QuicheProtocol", "creatConnection Thread onOpen1 ");
                            }

                            // The receive loop sets connected, and the heartbeat queues nothing
                            // until it does.
                            startReceiving();
                            startHeartbeat();
                            break;
                        }
                    }
                    long currentTime = System.currentTimeMillis();
                    if (null != currentQuiche || !isIniting || currentTime - startTime >= 20 * 1000) {
                        break;
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Logz.createTree("QuicheProtocol").i("init run 2 ");
                // Closes every handle except the one that connected; if release has already
                // cleared isIniting, that one is closed too.
                for (JNIQuiche q : quiches) {
                    if (currentQuiche == q && isIniting) {
                        continue;
                    } else {
                        q.closeQuiche(q.getHandle());
                        Logz.createTree("QuicheProtocol").i("creatConnection closeQuiche = " + q.getHandle());
                    }
                }
                // Flags are reset, allowing a retry, and failure is reported only when a connect
                // listener is set.
                if (currentQuiche == null) {
                    if (connectListener != null) {
                        Logz.createTree("QuicheProtocol").e("creatConnection error ");
                        isIniting = false;
                        isRunning = false;
                        connectListener.onFailure(100, "init error");
                        Log.i("QuicheProtocol", "creatConnection Thread onFailure ");
                    }
                }
                // Empties the list so a later createConnection starts with no candidates.
                quiches.clear();
                Logz.createTree("QuicheProtocol").i("init run isIniting " + isIniting);
            }
        });
    }

    /**
     * Returns an empty string for an empty URL or when parsing throws, and otherwise the URI's
     * host, which is null when the URI has none.
     */
    public String getUrlHost(String url) {
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                host = uri.getHost();
                int port = uri.getPort();
            } catch (Exception e) {
                Logz.createTree("QuicheProtocol").i("getUrlHost exception = "+e.toString());
            }
        }
        return host;
    }


    /**
     * Returns 0 for an empty or unparsable URL and -1 when the URL gives no port; createConnection
     * rejects both.
     */
    public int getUrlPort(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                return uri.getPort();
            } catch (Exception e) {
                Logz.createTree("QuicheProtocol").i("getUrlPort exception = "+e.toString());
            }
        }
        return 0;
    }


    /**
     * Only clears the shared flags; the polling and receive loops see this on their next check and
     * exit, and the receive loop's finally then closes the handle and cancels the heartbeat.
     */
    public void release() {
        Logz.createTree("QuicheProtocol").i("thread release ");
        isRunning = false;
        isIniting = false;
        try {
            Thread.sleep(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startReceiving() {
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                Logz.createTree("QuicheProtocol").i("onReceiveMsg start run ");
                lastReceivedTimestamp = 0;
                String recvMsg = null;
                String sendMsg = null;
                try {
                    Log.i("QuicheProtocol", "creatConnection runThread = " + Thread.currentThread().getId());
                    while (isRunning) {
                        // While the handle reports disconnected, the loop sets connected to false
                        // and waits 1 ms without sending or reading; a null currentQuiche goes
                        // down the else path and sets connected to true.
                        if (null != currentQuiche && !currentQuiche.isConnected(currentHandle)) {
                            connected = false;
                            Thread.sleep(1);
                            continue;
                        } else {
                            connected = true;
                        }


                        // Each pass sends at most one queued message, then tries one receive, then
                        // sleeps 3 ms.
                        if (currentHandle != 0 && !sendQueue.isEmpty()) {
                            try {
                                sendMsg = sendQueue.poll();
                            } catch (Exception e) {
                                sendMsg = null;
                                Logz.createTree("QuicheProtocol").i("queue send = " + e);
                                Log.i("QuicheProtocol", "queue send = " + e);
                            }
                            if (null != currentQuiche && null != sendMsg) {
                                currentQuiche.sendMessage(currentHandle, sendMsg);
                            }
                        }
                        if (null != currentQuiche) {
                            recvMsg = currentQuiche.receiveMessage(currentHandle);
                            if (recvMsg != null && connectListener != null) {
                                // A received payload that is not JSON or lacks mq_timestamp
                                // throws, which ends the loop through the catch below.
                                JSONObject json = new JSONObject(recvMsg);
                                long timestamp = json.getLong("mq_timestamp");
                                Log.i("QuicheProtocol", "QuicheEngine receiveMsg java send = " + recvMsg);
                                // Repeated or older timestamps are dropped: after 1000 and then
                                // 1005, a second 1005 or a 1003 is skipped.
                                if (timestamp > lastReceivedTimestamp) {
                                    lastReceivedTimestamp = timestamp;
                                } else {
                                    Thread.sleep(1);
                                    continue;
                                }
                                connectListener.onMessage(recvMsg);

                                Log.i("QuicheProtocol", "QuicheEngine receiveMsg java send ok = " + recvMsg);

                                Logz.createTree("QuicheProtocol").e("onReceiveMsg receiveMsg = " + recvMsg);
                            }
                        }
                        Thread.sleep(3);
                    }
                } catch (final Exception e) {
                    Logz.createTree("QuicheProtocol").i("run queue send Exception = " + e);
                    e.printStackTrace();
                    if (connectListener != null) {
                        Log.i("QuicheProtocol", "run queue send Exception onFailure" );
                        isIniting = false;
                        isRunning = false;
                        connectListener.onFailure(100, "init error");
                    }
                } finally {
                    Logz.createTree("QuicheProtocol").i("run finally ");

                    // Runs however the loop ended, so the handle is closed and heartbeats stop
                    // after either release or an error.
                    if (currentQuiche != null) {
                        currentQuiche.closeQuiche(currentHandle);
                        currentQuiche = null;
                    }
                    heartbeatTimer.cancel();
                }
            }
        });
    }

    /**
     * Synchronized so concurrent callers cannot be given the same mq_timestamp.
     */
    public synchronized void sendMessage(String message, boolean isHead) {
        if (isHead) {
            if (null != message && null != sendQueue) {
                sendQueue.offer(message);
            }
        } else {
            if (null != message && null != sendQueue) {
                com.alibaba.fastjson.JSONObject json = JsonUtils.parseObject(message);
                // Keeps timestamps strictly increasing: two sends in the same millisecond 5000 get
                // 5000 and then 5001.
                if (System.currentTimeMillis() > lastSendTimestamp) {
                    lastSendTimestamp = System.currentTimeMillis();
                } else {
                    lastSendTimestamp++;
                }
                json.put("mq_timestamp", lastSendTimestamp);
                String sendMsg = json.toString();
                sendQueue.offer(sendMsg);
            }
        }
    }

    /**
     * The polling and receive loops read this on other threads, so a listener set after connecting
     * still receives later events.
     */
    public void setConnectListner(BaseConnectEngine.IConnectListner listner) {
        Logz.createTree("QuicheProtocol").i("setConnectListner listner = " + listner);
        Log.i("QuicheProtocol", "setConnectListner listner = " + listner);
        connectListener = listner;
    }


    /**
     * Callback JNIQuiche uses to report an interrupt with an error code and message.
     */
    public interface IQuicListner {
        void onInterrupt(int errorCode, String sErrMsg);
    }
}
