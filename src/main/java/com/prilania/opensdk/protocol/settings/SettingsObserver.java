/*
 * Callback receiving the key and new value of an integer setting.
 */
package com.prilania.opensdk.protocol.settings;

public interface SettingsObserver {
    void onIntSettingsChanged(String key, int value);
}
