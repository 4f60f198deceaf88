/*
 * Callback through which RestScreenManager reports a rest-key change and its new value.
 */
package com.prilania.opensdk.screenrest;

interface SettingChangeListener {
    void onValueChanged(String key, int value);
}
