/*
 * Receives car event callbacks; each method defaults to an empty body, so implementers override
 * only the events they need.
 */
package com.prilania.opensdk.protocol.car;

public interface CarEventObserver {
    default void onPowerStateChanged(int displayId, int prePowerState) {
    }

    default void onWorkModeStateChanged(int screenId, int prevMode){

    }

    default void onGearShitChanged(int newGear) {
    }
}
