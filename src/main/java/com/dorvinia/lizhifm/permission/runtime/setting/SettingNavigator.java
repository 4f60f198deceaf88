/*
 * Builds an intent for this app's page in the system application settings and lets the host start
 * it for a result.
 */
package com.dorvinia.lizhifm.permission.runtime.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorvinia.lizhifm.permission.host.PermissionHost;

/**
 * Opens this app's details page in the system settings.
 */
public class SettingNavigator {

    private final PermissionHost host;

    public SettingNavigator(PermissionHost host) {
        this.host = host;
    }

    public void navigate(int requestCode) {
        // The package: URI carries this app's package name, which selects whose details page
        // opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + host.getContext().getPackageName()));
        host.startIntentForResult(intent, requestCode);
    }
}
