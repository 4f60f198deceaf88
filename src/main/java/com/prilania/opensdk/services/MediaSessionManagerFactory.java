/*
 * Builds the media session service: creates a MediaSessionManagerImpl and gives it the context
 * through setContext before returning it.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.media.session.MediaSessionManagerImpl;

final class MediaSessionManagerFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        MediaSessionManagerImpl manager = new MediaSessionManagerImpl();
        manager.setContext(ctx);
        return manager;
    }
}
