/*
 * Shadows the car property manager. Set values are kept by property id, and callbacks are tracked
 * with the id each one registered for. setProperty stores a value and notifies the matching
 * callbacks synchronously.
 */
package com.prilania.opensdk.shadows;

import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;
import android.car.hardware.property.ICarProperty;

import com.android.car.internal.ICarBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the car's property service under Robolectric: keeps property values and tells the
 * callbacks registered for a property when a test sets it.
 */
@Implements(value = CarPropertyManager.class, isInAndroidSdk = false)
public class ShadowCarPropertyManager {
    /**
     * Keyed by property id only. The area is ignored throughout.
     */
    private final Map<Integer, CarPropertyValue<?>> values = new ConcurrentHashMap<>();
    /**
     * One property per callback: registering the same callback again replaces its earlier id.
     */
    private final Map<CarPropertyManager.CarPropertyEventCallback, Integer> callbacks = new ConcurrentHashMap<>();

    @Implementation
    protected void __constructor__(ICarBase car, ICarProperty service) {
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected <E> CarPropertyValue<E> getProperty(int propertyId, int areaId) {
        // Returns null for a property that was never set.
        return (CarPropertyValue<E>) values.get(propertyId);
    }

    @Implementation
    protected boolean registerCallback(CarPropertyManager.CarPropertyEventCallback callback, int propertyId, float rate) {
        // The rate is ignored. Events arrive only when setProperty is called.
        callbacks.put(callback, propertyId);
        return true;
    }

    @Implementation
    protected void unregisterCallback(CarPropertyManager.CarPropertyEventCallback callback) {
        callbacks.remove(callback);
    }

    public <T> void setProperty(int propertyId, T value) {
        // Every value is stored with area 0.
        CarPropertyValue<T> carValue = new CarPropertyValue<>(propertyId, 0, value);
        values.put(propertyId, carValue);
        // Callbacks run on the caller's thread before setProperty returns. The concurrent map also
        // allows one to unregister while the loop runs.
        for (Map.Entry<CarPropertyManager.CarPropertyEventCallback, Integer> entry : callbacks.entrySet()) {
            if (entry.getValue() == propertyId) {
                entry.getKey().onChangeEvent(carValue);
            }
        }
    }
}
