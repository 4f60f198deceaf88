/*
 * Builds the audio service for ServiceRegistry: creates an AudioManagerImpl and calls init with
 * the given context before returning it.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.media.AudioManagerImpl;

final class AudioManagerFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        AudioManagerImpl audioManager = new AudioManagerImpl();
        audioManager.init(ctx);
        return audioManager;
    }
}
