/*
 * Contract that starts the write-settings request under a given request code.
 */
package com.dorvinia.lizhifm.permission.setting.write;

/**
 * Asks for the right to change system settings.
 */
public interface WriteRequest {

    void start(int requestCode);
}
