/*
 * Builds the layer service: creates a LayerManager and calls init with the context before
 * returning it.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.layer.LayerManager;

final class LayerManagerFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        LayerManager layerManager = new LayerManager();
        layerManager.init(ctx);
        return layerManager;
    }
}
