/*
 * Receives work-mode changes from the model manager and forwards them to observers of event type
 * 1, converting both old and new modes with WorkModeEventUtils.toWorkModeCode.
 */
package com.prilania.opensdk.carmanager;

import android.car.model.CarModelManager;

import com.prilania.opensdk.carmanager.event.WorkModeEventUtils;
import com.prilania.opensdk.protocol.car.CarEventObserver;
import com.prilania.opensdk.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

class ModelEventListener implements CarModelManager.CarModelEventListener {

  ModelEventListener(CarManagerImpl manager) {
    this.manager = manager;
  }

  private final CarManagerImpl manager;

  @Override
  public boolean onModelEvent(final int oldMode, final int newMode) {
    LogUtils.i("LiCarManager", "onModelEvent oldMode:" + oldMode + ", newMode:" + newMode);
    // event type 1: work mode
    CopyOnWriteArrayList<CarEventObserver> observers = manager.eventObservers.get(1);
    if (observers != null) {
      for (CarEventObserver observer : observers) {
        observer.onWorkModeStateChanged(WorkModeEventUtils.toWorkModeCode(oldMode), WorkModeEventUtils.toWorkModeCode(newMode));
      }
    }
    // Returns true whether or not any observer is registered.
    return true;
  }

  @Override
  public boolean onModelEventError(final int oldMode, final int newMode) {
    // Errors are acknowledged with true and reach no observer.
    return true;
  }
}
