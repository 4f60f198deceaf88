/*
 * Contract that starts the trip to settings under a given request code.
 */
package com.dorvinia.lizhifm.permission.runtime.setting;

/**
 * Sends the user to where a denied permission can be turned on.
 */
public interface SettingRequest {

    void start(int requestCode);
}
