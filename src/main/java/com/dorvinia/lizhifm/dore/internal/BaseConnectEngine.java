/*
 * Only abstract methods: a subclass supplies the actual connection. IConnectListner carries the
 * open, message and failure callbacks back, with a code on failure.
 */
package com.dorvinia.lizhifm.dore.internal;

/**
 * A signalling transport: websocket or quic.
 */
public abstract class BaseConnectEngine {
    public interface IConnectListner {
        void onOpen();

        void onMessage(String message);

        void onFailure(int code, String message);
    }

    public abstract void initConnection(String url);

    public abstract void closeSignalChannel();

    public abstract void sendMessage(String message);

    public abstract void setConnectListener(IConnectListner listener);

    public abstract void setAudioMuted(boolean audioMuted);
}
