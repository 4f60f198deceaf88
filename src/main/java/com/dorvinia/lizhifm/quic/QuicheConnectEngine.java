/*
 * A lazily created singleton engine that forwards connect, close and send calls to one
 * QuicheProtocol held in a static field, so every caller shares the same connection state. The
 * listener set here is kept and applied to the protocol again just before each connection is
 * created.
 */
package com.dorvinia.lizhifm.quic;

import com.dorvinia.lizhifm.dore.internal.BaseConnectEngine;
import com.dorvinia.lizhifm.lzlogan.Logz;

public class QuicheConnectEngine extends BaseConnectEngine {

    private static QuicheConnectEngine instance;
    private BaseConnectEngine.IConnectListner listener;
    private static QuicheProtocol protocol = new QuicheProtocol();

    private QuicheConnectEngine() {
    }

    /**
     * Checks instance a second time inside the class lock, so two threads racing on first access
     * end up creating only one engine.
     */
    public static QuicheConnectEngine getInstance() {
        if (instance == null) {
            synchronized (QuicheConnectEngine.class) {
                if (instance == null) {
                    instance = new QuicheConnectEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void initConnection(String pushUrl) {
        Logz.createTree("QuicheEngine").i("initConnect = " + pushUrl);
        if (null != protocol) {
            protocol.setConnectListner(listener);
            protocol.createConnection(pushUrl);
        }
    }

    @Override
    public void closeSignalChannel() {
        Logz.createTree("QuicheEngine").i("release");
        if (null != protocol) {
            protocol.release();
        }
    }

    @Override
    public void sendMessage(String message) {
        Logz.createTree("QuicheEngine").i("sendMsg = " + message);
        if (null != protocol) {
            // false marks a normal payload, which the protocol stamps with mq_timestamp before
            // queueing.
            protocol.sendMessage(message, false);
        }
    }

    @Override
    public void setConnectListener(IConnectListner listner) {
        Logz.createTree("QuicheEngine").i("setConnectListner listner = " + listner);
        listener = listner;
        if (null != protocol) {
            protocol.setConnectListner(listener);
        }
    }

    @Override
    public void setAudioMuted(boolean forced) {

    }

}
