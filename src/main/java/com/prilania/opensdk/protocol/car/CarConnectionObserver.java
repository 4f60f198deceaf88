/*
 * Callback pair told when the car service connection is established or lost.
 */
package com.prilania.opensdk.protocol.car;

public interface CarConnectionObserver {
    void onServiceConnected();

    void onServiceDisconnected();
}
