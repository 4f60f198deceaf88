/*
 * Relays content-change notifications for one layer's provider URI back to LayerManager,
 * re-reading that layer's active flag on each change and passing it to notifyLayerActiveChanged.
 */
package com.prilania.opensdk.layer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class LayerContentObserver extends ContentObserver {
    final LayerManager manager;
    final int layer;

    LayerContentObserver(LayerManager manager, Handler handler, int layer) {
        super(null);
        this.manager = manager;
        this.layer = layer;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        manager.notifyLayerActiveChanged(layer, manager.isLayerActive(layer));
    }
}
