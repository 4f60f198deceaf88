/*
 * Receives gear property changes, parses each value to an int with DrivingEventUtils.parseGear and
 * passes it to every observer of event type 2.
 */
package com.prilania.opensdk.carmanager;

import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;

import com.prilania.opensdk.carmanager.event.DrivingEventUtils;
import com.prilania.opensdk.protocol.car.CarEventObserver;
import com.prilania.opensdk.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

class PropertyEventListener implements CarPropertyManager.CarPropertyEventCallback {

  PropertyEventListener(CarManagerImpl manager) {
    this.manager = manager;
  }

  private final CarManagerImpl manager;

  @Override
  public void onChangeEvent(final CarPropertyValue value) {
    // A value that is not an Integer arrives as 0, the same as a missing one.
    int gear = DrivingEventUtils.parseGear(value);
    LogUtils.i("LiCarManager", "gearShit change to " + gear);
    // event type 2: gear shift
    CopyOnWriteArrayList<CarEventObserver> observers = manager.eventObservers.get(2);
    if (observers != null) {
      for (CarEventObserver observer : observers) {
        observer.onGearShitChanged(gear);
      }
    }
  }

  @Override
  public void onErrorEvent(final int propId, final int zone) {}
}
