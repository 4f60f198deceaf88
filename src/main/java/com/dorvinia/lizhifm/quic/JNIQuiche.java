/*
 * Wraps one native QUIC connection handle. init stores the handle returned by Quiche.init, and the
 * query calls pass a handle on to Quiche. A single static listener is shared by all instances.
 * connectInterrupt reports to it once and then clears it, so later interrupts go unreported until
 * setQuicListner is called again.
 */
package com.dorvinia.lizhifm.quic;

import com.dorvinia.lizhifm.lzlogan.Logz;

public class JNIQuiche {

    private final static String TAG = "JNIQuiche";
    private static QuicheProtocol.IQuicListner listener;
    /**
     * Zero until init runs; getHandle returns whatever init last stored.
     */
    private long handle = 0L;

    public static void setQuicListner(QuicheProtocol.IQuicListner quicListner) {
        Logz.createTree(TAG).i("setQuicListner listner = " + quicListner);
        listener = quicListner;
    }

    public synchronized void connectInterrupt(int err) {
        Logz.createTree(TAG).e("connectInterrupt errorCode = " + err);
        if (listener != null) {
            listener.onInterrupt(100, "init error");
            listener = null;
        }
    }

    public long getHandle() {
        return handle;
    }

    public long init(String url, int port) {
        handle = initQuiche(url, String.valueOf(port));
        Logz.createTree(TAG).e("init handle = " + handle);
        return handle;
    }

    public void closeQuiche(long handle) { }

    public String receiveMessage(long handle) { return Quiche.receiveMessage(handle); }

    public void sendMessage(long handle, String message) { }

    public boolean isConnected(long handle) { return Quiche.isConnected(handle); }

    private long initQuiche(String host, String port) { return Quiche.init(host, port); }

}
