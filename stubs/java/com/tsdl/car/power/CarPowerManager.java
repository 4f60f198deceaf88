// Stand-in for the car vendor's power manager (com.tsdl.car.power).
package com.tsdl.car.power;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CarPowerManager {
    private final List<IPowerEventListener> listeners = new CopyOnWriteArrayList<>();
    /** 2: normal. */
    private int state = 2;

    public int getCurrentState() {
        return state;
    }

    public void registerPowerEventListener(IPowerEventListener listener) throws RemoteException {
        listeners.add(listener);
    }

    public void unregisterPowerEventListener(IPowerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The car changes its power state; every registered listener hears old and new state.
     */
    public void setCurrentState(int newState) throws RemoteException {
        int oldState = state;
        state = newState;
        for (IPowerEventListener listener : listeners) {
            listener.onPowerStateChanged(oldState, newState);
        }
    }
}
