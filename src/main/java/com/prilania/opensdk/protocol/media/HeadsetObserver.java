/*
 * Callback reporting, as one boolean, whether a headset is now connected.
 */
package com.prilania.opensdk.protocol.media;

public interface HeadsetObserver {
    void onHeadsetStateChanged(boolean on);
}
