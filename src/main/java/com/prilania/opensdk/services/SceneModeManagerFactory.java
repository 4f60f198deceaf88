/*
 * Builds the scene-mode service: creates a SceneModeManagerImpl and calls init with the given
 * context before returning it.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.scene.SceneModeManagerImpl;

final class SceneModeManagerFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        SceneModeManagerImpl sceneModeManager = new SceneModeManagerImpl();
        sceneModeManager.init(ctx);
        return sceneModeManager;
    }
}
