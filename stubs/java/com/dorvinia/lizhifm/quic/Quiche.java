// Stand-in for the native library quic (the QUIC client under JNIQuiche): there is no QUIC stack here.
package com.dorvinia.lizhifm.quic;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A connection never comes up: QuicheProtocol waits its 20 s for it and then reports the failure,
 * as it would for an unreachable server. Nothing is sent or received.
 */
class Quiche {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    static long init(String host, String port) {
        return nextHandle.getAndIncrement();
    }

    static boolean isConnected(long handle) {
        return false;
    }

    static String receiveMessage(long handle) {
        return null;
    }
}
