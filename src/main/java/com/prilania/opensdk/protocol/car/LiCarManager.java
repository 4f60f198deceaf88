/*
 * Contract for reading vehicle state (VIN, power state, work mode, gear) and subscribing to
 * changes; car event observers register against one of the event ids below, while connection
 * observers follow service availability alongside isReady.
 */
package com.prilania.opensdk.protocol.car;

public interface LiCarManager {
    /**
     * Event ids for registerCarEventObserver; the two-argument unregister names an event, the
     * one-argument form takes none.
     */
    int EVENT_POWER_STATE = 0;
    int EVENT_WORK_MODE = 1;
    int EVENT_GEAR_SHIFT = 2;

    void registerCarEventObserver(int event, CarEventObserver observer);

    void unregisterCarEventObserver(CarEventObserver observer);

    void unregisterCarEventObserver(int event, CarEventObserver observer);

    String getVinCode();

    int getCurPowerState();

    int getCurWorkMode();

    int getGearShift();

    boolean isReady();

    void registerConnectionObserver(CarConnectionObserver observer);

    void unregisterConnectionObserver(CarConnectionObserver observer);
}
