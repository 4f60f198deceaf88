/*
 * Ends an active cast whenever an observed layer becomes active. The layer id and deactivation are
 * both ignored.
 */
package com.prilania.opensdk.cast;

import com.prilania.opensdk.protocol.layer.LayerObserver;

class CastLayerObserver implements LayerObserver {

  final CastManager castManager;

  CastLayerObserver(CastManager castManager) {
    this.castManager = castManager;
  }

  @Override
  public void onLayerActiveChanged(int layerId, boolean active) {
    if (active) {
      castManager.postExitCast("360 is open");
    }
  }
}
