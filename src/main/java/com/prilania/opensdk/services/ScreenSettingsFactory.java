/*
 * Builds the object served for the system settings interface: creates a ScreenSettingsManager and
 * calls initialize with the context.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.screenrest.ScreenSettingsManager;

final class ScreenSettingsFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        ScreenSettingsManager manager = new ScreenSettingsManager();
        manager.initialize(ctx);
        return manager;
    }
}
