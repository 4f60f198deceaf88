/*
 * Bridges the Android Car service to the LiCarManager interface. connect2 starts a private handler
 * thread and binds to the service. The connection callback then fetches the property, power,
 * work-mode and vehicle-info managers and marks the instance ready. Getters read power state, work
 * mode, gear and VIN from those managers, falling back to 0 or null while a manager is missing.
 * Event observers are kept per type (0 power, 1 work mode, 2 gear) in a shared map: the first
 * observer of a type hooks the native listener and the last one removed unhooks it. The three
 * listener classes read the same map to fan out callbacks.
 */
package com.prilania.opensdk.carmanager;

import android.car.Car;
import android.car.CarNotConnectedException;
import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;
import android.car.model.CarModelManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.chj.car.info.ChjCarVehicleInfoManager;
import com.prilania.opensdk.carmanager.event.DrivingEventUtils;
import com.prilania.opensdk.protocol.car.CarConnectionObserver;
import com.prilania.opensdk.protocol.car.CarEventObserver;
import com.prilania.opensdk.protocol.car.LiCarManager;
import com.prilania.opensdk.utils.LogUtils;
import com.tsdl.car.power.CarPowerManager;
import com.tsdl.car.power.IPowerEventListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CarManagerImpl implements LiCarManager {

  /**
   * Delivers all Car service callbacks. It is started in connect2, so connect2 may run only once
   * per instance, because starting a thread twice throws.
   */
  private final HandlerThread handlerThread = new HandlerThread("OpenSdkCarThread");
  /**
   * Null until connect2 runs; CarServiceConnection posts manager setup through it.
   */
  Handler handler;
  final CopyOnWriteArrayList<CarConnectionObserver> connectionObservers = new CopyOnWriteArrayList<>();
  /**
   * Keyed by event type; only keys 0, 1 and 2 hook a native listener, and other keys just hold
   * lists.
   */
  final Map<Integer, CopyOnWriteArrayList<CarEventObserver>> eventObservers = new ConcurrentHashMap<>();

  /**
   * Package-private so CarServiceConnection can call connect again after a disconnect.
   */
  Car car;
  private CarPropertyManager propertyManager;
  private CarPowerManager powerManager;
  private CarModelManager modelManager;
  private ChjCarVehicleInfoManager vehicleInfoManager;
  /** Car Service 是否已经 ready */
  volatile boolean ready;

  private final ServiceConnection serviceConnection = new CarServiceConnection(this);

  /**
   * Runs on the handler thread after the service connects. Each manager is fetched in its own try,
   * so one failure leaves the others usable. A failed property, power or model fetch leaves that
   * field null, and the getters and hooks check for that.
   */
  static void initCarManagers(final CarManagerImpl manager) {
    try {
      manager.propertyManager = (CarPropertyManager) manager.car.getCarManager("property");
    } catch (Exception ex) {
      LogUtils.e("LiCarManager", "CarService died. Please FIX!!!");
      ex.printStackTrace();
      manager.propertyManager = null;
    }
    try {
      manager.powerManager = (CarPowerManager) manager.car.getCarManager("car_power_service");
    } catch (Exception ex) {
      LogUtils.e("LiCarManager", "CarService died. Please FIX!!!");
      ex.printStackTrace();
      manager.powerManager = null;
    }
    try {
      manager.modelManager = (CarModelManager) manager.car.getCarManager("work_model");
    } catch (Exception ex) {
      LogUtils.e("LiCarManager", "CarService died. Please FIX!!!");
      ex.printStackTrace();
      manager.modelManager = null;
    }
    try {
      manager.vehicleInfoManager = (ChjCarVehicleInfoManager) manager.car.getCarManager("car_vehicle_info_service");
    } catch (Exception ex) {
      LogUtils.e("LiCarManager", "CarService died. Please FIX!!!");
      ex.printStackTrace();
    }
    // Observers already present are registered again so each type hooks its native listener on
    // the current managers.
    for (Map.Entry<Integer, CopyOnWriteArrayList<CarEventObserver>> entry : manager.eventObservers.entrySet()) {
      // The list is copied and then emptied so that registerCarEventObserver sees size 1 for the
      // first observer again and re-hooks the native listener.
      CopyOnWriteArrayList<CarEventObserver> pending = new CopyOnWriteArrayList<>(entry.getValue());
      entry.getValue().clear();
      // Unhooked first, so a manager handed back again does not get the listener twice.
      manager.unregisterEventListener(entry.getKey());
      for (CarEventObserver observer : pending) {
        manager.registerCarEventObserver(entry.getKey(), observer);
      }
    }
  }

  @Override
  public int getCurPowerState() {
    // Returns 0 until the power manager has been fetched.
    return powerManager != null ? powerManager.getCurrentState() : 0;
  }

  @Override
  public int getCurWorkMode() {
    if (modelManager != null) {
      try {
        // Asks for the work mode of "HU"; a RemoteException falls through to the 0 below.
        return modelManager.getEcuModel("HU");
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  @Override
  public int getGearShift() {

    // Stays null when the manager is missing or the read fails, and parseGear turns null into 0.
    CarPropertyValue gear = null;
    if (this.propertyManager != null) {
      try {
        // gear state property id
        gear = this.propertyManager.getProperty(1094713382, 0);
      } catch (CarNotConnectedException e) {
        e.printStackTrace();
      }
    }
    return DrivingEventUtils.parseGear(gear);
  }

  @Override
  public String getVinCode() {
    if (vehicleInfoManager == null) {
      return null;
    }
    // Null is returned above until the vehicle-info manager is available.
    return vehicleInfoManager.getVehicleInfo(2);
  }

  @Override
  public boolean isReady() {
    return ready;
  }

  private final IPowerEventListener.Stub powerListener = new PowerEventListener(this);

  @Override
  public void registerCarEventObserver(final int type, final CarEventObserver observer) {
    Objects.requireNonNull(observer, "observer");
    CopyOnWriteArrayList<CarEventObserver>
        observers = eventObservers.getOrDefault(type, new CopyOnWriteArrayList<>());
    if (observers.contains(observer)) {
      LogUtils.e("LiCarManager", "observer already registered.");
      return;
    }
    observers.add(observer);
    // Only the first observer of a type hooks the native listener; later ones just join the list
    // that the listener already reads. If the manager is still null, nothing is hooked now, and
    // initCarManagers re-registers the observer once the managers arrive.
    if (observers.size() == 1) {
      switch (type) {
        case 2: {
          // gear shift
          if (propertyManager != null) {
            try {
              propertyManager.registerCallback(propertyListener, 1094713382,
                  0);
            } catch (CarNotConnectedException e) {
              e.printStackTrace();
            }
          }
          break;
        }
        case 0: {
          // power state
          if (powerManager != null) {
            try {
              powerManager.registerPowerEventListener(powerListener);
            } catch (RemoteException e) {
              e.printStackTrace();
            }
          }
          break;
        }
        case 1: {
          // work mode
          if (modelManager != null) {
            try {
              modelManager.registerCallBack(modelListener);
            }  catch (RemoteException e) {
              e.printStackTrace();
            }
          }
          break;
        }
      }
    }
    eventObservers.put(type, observers);
  }

  @Override
  public void registerConnectionObserver(final CarConnectionObserver observer) {
    Objects.requireNonNull(observer, "observer");
    if (connectionObservers.contains(observer)) {
      LogUtils.w("LiCarManager", "observer already registered.");
      return;
    }
    connectionObservers.add(observer);
    // If the service is already up, onServiceConnected runs at once over the whole list, so the
    // new observer is not left waiting for a connect that has already happened.
    if (ready) {
      connectionObservers.forEach(CarConnectionObserver::onServiceConnected);
    }
  }

  @Override
  public void unregisterCarEventObserver(final int type, final CarEventObserver observer) {
    Objects.requireNonNull(observer, "observer");
    CopyOnWriteArrayList<CarEventObserver> observers = eventObservers.get(type);
    if (observers != null) {
      observers.remove(observer);
      // The last observer leaving unhooks the native listener. The empty list stays in the map, so
      // a later register reuses it and sees size 1.
      if (observers.size() == 0) {
        unregisterEventListener(type);
      }
    }
  }

  @Override
  public void unregisterConnectionObserver(final CarConnectionObserver observer) {
    Objects.requireNonNull(observer, "observer");
    connectionObservers.remove(observer);
  }

  /**
   * Must run before any connection callback, since CarServiceConnection posts to the handler; the
   * Car instance delivers its callbacks on this thread's looper.
   */
  public void connect2(final Context context) {
    // Car Service Connection
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    this.car = Car.createCar(context, serviceConnection, handler);
    car.connect();
  }

  @Override
  public void unregisterCarEventObserver(final CarEventObserver observer) {
    Objects.requireNonNull(observer, "observer");
    // Removes the observer from every type and unhooks each type it leaves empty. The concurrent
    // map and copy-on-write lists allow this walk while callbacks read the lists.
    Iterator<Integer> keys = eventObservers.keySet().iterator();
    while (keys.hasNext()) {
      int key = keys.next();
      CopyOnWriteArrayList<CarEventObserver> observers = eventObservers.get(key);
      if (observers != null) {
        observers.remove(observer);
        if (observers.size() == 0) {
          unregisterEventListener(key);
        }
      }
    }
  }

  /**
   * Types other than 0, 1 and 2 do nothing, and a missing manager is skipped.
   */
  private void unregisterEventListener(final int type) {
    switch (type) {
      case 2: {
        if (propertyManager != null) {
          propertyManager.unregisterCallback(propertyListener);
        }
        break;
      }
      case 0: {
        if (powerManager != null) {
          powerManager.unregisterPowerEventListener(powerListener);
        }
        break;
      }
      case 1: {
        if (modelManager != null) {
          try {
            modelManager.unregisterCallBack(modelListener);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
        break;
      }
    }
  }

  // ===========CarModel Listener Start
  private final CarModelManager.CarModelEventListener modelListener = new ModelEventListener(this);
  // ===========Model Listener End
  private final CarPropertyManager.CarPropertyEventCallback propertyListener = new PropertyEventListener(this);
}
