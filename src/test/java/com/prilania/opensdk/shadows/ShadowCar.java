/*
 * Shadows the car client. createCar keeps the caller's ServiceConnection on the shadow, and
 * connect() and disconnect() post the matching callbacks to the car's handler. getCarManager hands
 * out shared static managers by service name. The shadow of the most recent car is kept in lastCar
 * so a test can end its connection.
 */
package com.prilania.opensdk.shadows;

import android.car.Car;
import android.car.ICar;
import android.car.hardware.property.CarPropertyManager;
import android.car.model.CarModelManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.chj.car.info.ChjCarVehicleInfoManager;
import com.tsdl.car.power.CarPowerManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the car service behind android.car.Car under Robolectric (android-all's Car needs a
 * running car service): connect() reports the service connected, getCarManager hands out the
 * stand-in managers of stubs/java, through which a test raises car events.
 */
@Implements(value = Car.class, isInAndroidSdk = false)
public class ShadowCar {
    /** One car for the whole run, as the SDK's car manager outlives a test. */
    public static final CarPowerManager powerManager = new CarPowerManager();
    public static final CarModelManager modelManager = new CarModelManager();
    public static final ChjCarVehicleInfoManager vehicleInfoManager = new ChjCarVehicleInfoManager();
    /**
     * Created on first request and kept afterwards, so later cars get the same property manager
     * and its shadow's state.
     */
    public static CarPropertyManager propertyManager;
    /** The last car created, so a test can drop its connection. */
    public static ShadowCar lastCar;

    private ServiceConnection connection;
    private Handler handler;

    @Implementation
    protected void __constructor__(Context context, ICar service, Handler handler) {
        // A car built without a handler posts its callbacks to the main looper.
        this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
    }

    @Implementation
    protected static Car createCar(Context context, ServiceConnection connection, Handler handler) {
        // The null service is accepted because the shadowed constructor only stores the handler.
        Car car = new Car(context, null, handler);
        lastCar = Shadow.extract(car);
        lastCar.connection = connection;
        return car;
    }

    @Implementation
    protected void connect() {
        // Posted rather than called, so the connected callback runs after createCar and connect
        // have returned.
        handler.post(() -> connection.onServiceConnected(new ComponentName("com.android.car", "CarService"), null));
    }

    @Implementation
    protected Object getCarManager(String serviceName) {
        switch (serviceName) {
            case "property":
                if (propertyManager == null) {
                    propertyManager = new CarPropertyManager(null, null);
                }
                return propertyManager;
            case "car_power_service":
                return powerManager;
            case "work_model":
                return modelManager;
            case "car_vehicle_info_service":
                return vehicleInfoManager;
            default:
                // Any other service name gets null.
                return null;
        }
    }

    /** The car service goes away, as when it crashes. */
    public void disconnect() {
        // Only the callback is posted. Reconnecting is left to whoever holds the connection.
        handler.post(() -> connection.onServiceDisconnected(new ComponentName("com.android.car", "CarService")));
    }
}
