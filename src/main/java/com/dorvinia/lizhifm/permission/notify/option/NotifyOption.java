/*
 * Two notification operations behind one interface, so the check and the settings screen can be
 * replaced together.
 */
package com.dorvinia.lizhifm.permission.notify.option;

public interface NotifyOption {

    /**
     * Whether the user lets this app show notifications.
     */
    boolean isEnabled();

    /**
     * Opens this app's notification settings.
     */
    void openSettings(int requestCode);
}
