/*
 * Registers the car shadows with Robolectric. The shadowed package is declared so its classes are
 * instrumented, and each shadowed class is mapped to its shadow by class name.
 */
package com.prilania.opensdk.shadows;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Puts the car-service shadows in force for every Robolectric run (tests and the start command),
 * found through META-INF/services.
 */
public class CarShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Classes in this package are instrumented so the shadows below can take effect on them.
        return new String[]{"android.car"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Arrays.asList(
                new AbstractMap.SimpleImmutableEntry<>("android.car.Car", ShadowCar.class.getName()),
                new AbstractMap.SimpleImmutableEntry<>("android.car.hardware.property.CarPropertyManager",
                        ShadowCarPropertyManager.class.getName()));
    }
}
