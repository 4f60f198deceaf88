/*
 * Makes overlay requests whose start does nothing, whatever requestCode is passed; no screen
 * opens, so the host gets no result for that code.
 */
package com.dorvinia.lizhifm.permission.overlay;

import com.dorvinia.lizhifm.permission.Boot;
import com.dorvinia.lizhifm.permission.host.PermissionHost;

/**
 * Before Android 6 the overlay right is granted at install: nothing to ask.
 */
public class LegacyOverlayRequestCreator implements Boot.OverlayRequestFactory {

    @Override
    public OverlayRequest create(PermissionHost host) {
        return new OverlayRequest() {
            @Override
            public void start(int requestCode) {
            }
        };
    }
}
