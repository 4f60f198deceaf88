/*
 * Receives the Car service bind callbacks for CarManagerImpl. On connect it posts setup to the
 * handler thread, which fetches managers, re-hooks existing event observers, sets ready and tells
 * connection observers. On disconnect it clears ready, tells observers and asks the same Car
 * instance to connect again.
 */
package com.prilania.opensdk.carmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prilania.opensdk.protocol.car.CarConnectionObserver;
import com.prilania.opensdk.utils.LogUtils;

class CarServiceConnection implements ServiceConnection {

  CarServiceConnection(CarManagerImpl manager) {
    this.manager = manager;
  }

  private final CarManagerImpl manager;

  /**
   * The order matters: managers first, then ready, then observers, so an observer that calls back
   * finds the managers set.
   */
  private void notifyServiceConnected() {
    CarManagerImpl.initCarManagers(manager);
    manager.ready = true;
    manager.connectionObservers.forEach(CarConnectionObserver::onServiceConnected);
  }

  @Override
  public void onServiceConnected(final ComponentName name, final IBinder service) {
    LogUtils.i("LiCarManager", "onServiceConnected");
    // ready turns true once the managers are fetched on the handler thread, so an observer that
    // registers in between hooks its events on them.
    manager.handler.post(this::notifyServiceConnected);
  }

  @Override
  public void onServiceDisconnected(final ComponentName name) {
    LogUtils.i("LiCarManager", "onServiceDisconnected");
    // Cleared before observers are told, so isReady is already false inside their callbacks.
    manager.ready = false;
    manager.connectionObservers.forEach(CarConnectionObserver::onServiceDisconnected);
    try {
      if (manager.car != null) {
        LogUtils.i("LiCarManager", "Video-CaService Disconnected , so re-connect!");
        manager.car.connect();
      } else {
        LogUtils.e("LiCarManager", "Video-CarService Disconnected, mCar null, can not re-connect!");
      }
    } catch (Exception ex) {
      LogUtils.i("LiCarManager", "Video-CaService Disconnected , re-connect fail!");
      ex.printStackTrace();
    }
  }
}
