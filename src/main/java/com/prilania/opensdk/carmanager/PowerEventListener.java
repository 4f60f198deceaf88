/*
 * Binder stub that receives power state changes. It passes the raw old and new states unchanged to
 * observers of event type 0, logging them with readable names.
 */
package com.prilania.opensdk.carmanager;

import com.prilania.opensdk.carmanager.event.DrivingEventUtils;
import com.prilania.opensdk.protocol.car.CarEventObserver;
import com.prilania.opensdk.utils.LogUtils;
import com.tsdl.car.power.IPowerEventListener;

import java.util.List;

class PowerEventListener extends IPowerEventListener.Stub {

  PowerEventListener(CarManagerImpl manager) {
    this.manager = manager;
  }

  private final CarManagerImpl manager;

  @Override
  public void onPowerStateChanged(final int oldState, final int newState) {
    LogUtils.i("LiCarManager", "onPowerStateChanged " + DrivingEventUtils.powerStateName(oldState) + " -> " + DrivingEventUtils.powerStateName(newState));
    // event type 0: power state
    List<CarEventObserver> observers = manager.eventObservers.get(0);
    if (observers != null) {
      for (CarEventObserver observer : observers) {
        observer.onPowerStateChanged(oldState, newState);
      }
    }
  }
}
