/*
 * Maps the simple names of the service interfaces to factories and keeps the created instances, so
 * each name yields one shared instance per process. get looks up the factory by name and returns
 * null for an unknown name; otherwise the factory returns the cached instance or builds and stores
 * it.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.protocol.car.LiCarManager;
import com.prilania.opensdk.protocol.cast.LiCastManager;
import com.prilania.opensdk.protocol.datacollect.LiDataCollectManager;
import com.prilania.opensdk.protocol.layer.LiLayerManager;
import com.prilania.opensdk.protocol.media.LiAudioManager;
import com.prilania.opensdk.protocol.media.session.LiMediaSessionManager;
import com.prilania.opensdk.protocol.scene.LiSceneModeManager;
import com.prilania.opensdk.protocol.settings.LiSystemSettingsManager;

import java.util.HashMap;

public class ServiceRegistry {

    private static final HashMap factories = new HashMap();

    /**
     * Package-private so ServiceFactory.get can read and fill it; access goes through synchronized
     * blocks on this map.
     */
    static final HashMap instances = new HashMap();

    static {
        // Keys are class simple names, matching what OpenSdkImpl.getService passes, so every
        // registered interface needs a distinct simple name.
        factories.put(LiAudioManager.class.getSimpleName(), new AudioManagerFactory());
        factories.put(LiCarManager.class.getSimpleName(), new CarManagerFactory());
        // LiSystemSettingsManager is served by ScreenSettingsFactory, so callers receive a
        // ScreenSettingsManager for it.
        factories.put(LiSystemSettingsManager.class.getSimpleName(), new ScreenSettingsFactory());
        factories.put(LiSceneModeManager.class.getSimpleName(), new SceneModeManagerFactory());
        factories.put(LiDataCollectManager.class.getSimpleName(), new DataCollectorFactory());
        factories.put(LiLayerManager.class.getSimpleName(), new LayerManagerFactory());
        factories.put(LiCastManager.class.getSimpleName(), new CastManagerFactory());
        factories.put(LiMediaSessionManager.class.getSimpleName(), new MediaSessionManagerFactory());
    }

    public static Object get(Context context, String name) {
        ServiceProvider factory = (ServiceProvider) factories.get(name);
        // An unknown name returns null rather than throwing, and the caller must cast a non-null
        // result itself.
        return factory == null ? null : factory.get(context, name);
    }
}
