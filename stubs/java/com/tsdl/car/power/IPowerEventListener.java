// Stand-in for the car vendor's power-event binder interface (com.tsdl.car.power).
package com.tsdl.car.power;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPowerEventListener extends IInterface {
    void onPowerStateChanged(int oldState, int newState) throws RemoteException;

    abstract class Stub extends Binder implements IPowerEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
