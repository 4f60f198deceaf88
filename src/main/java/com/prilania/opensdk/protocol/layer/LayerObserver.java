/*
 * Callback receiving a layer id and its new active flag.
 */
package com.prilania.opensdk.protocol.layer;

public interface LayerObserver {
    void onLayerActiveChanged(int layer, boolean active);
}
