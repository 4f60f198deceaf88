/*
 * Builds the cast service: creates a CastManager and calls initialize with the context before
 * handing it back.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.cast.CastManager;

final class CastManagerFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        CastManager manager = new CastManager();
        manager.initialize(ctx);
        return manager;
    }
}
