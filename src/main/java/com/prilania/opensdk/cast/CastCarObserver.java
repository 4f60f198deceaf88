/*
 * Ends an active cast when the car reports any gear value other than 4, which is the only value
 * canCast and requestCast accept.
 */
package com.prilania.opensdk.cast;

import com.prilania.opensdk.protocol.car.CarEventObserver;

class CastCarObserver implements CarEventObserver {

  final CastManager castManager;

  CastCarObserver(CastManager castManager) {
    this.castManager = castManager;
  }

  @Override
  public void onGearShitChanged(int currentGearShift) {
    if (currentGearShift != 4) {
      castManager.postExitCast("gearShift changed to " + currentGearShift);
    }
  }
}
