/*
 * Builds the car service: creates a CarManagerImpl and calls connect2 with the context before
 * handing it to ServiceRegistry.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.carmanager.CarManagerImpl;

final class CarManagerFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        CarManagerImpl carManager = new CarManagerImpl();
        carManager.connect2(ctx);
        return carManager;
    }
}
