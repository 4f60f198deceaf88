/*
 * Contract for toggling and querying layers identified by ids 0 to 2, with observers registered
 * per layer id.
 */
package com.prilania.opensdk.protocol.layer;

public interface LiLayerManager {
    int LAYER_WIKI = 0;
    int LAYER_360 = 1;
    int LAYER_VIDEO = 2;

    void setLayerActive(int layer, boolean active);

    void registerLayerObserver(int layer, LayerObserver observer);

    void unregisterLayerObserver(LayerObserver observer);

    void unregisterLayerObserver(int layer, LayerObserver observer);

    boolean isLayerActive(int layer);
}
