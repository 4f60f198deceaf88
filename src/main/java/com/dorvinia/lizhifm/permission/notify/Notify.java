/*
 * Implements notification options for one host: isEnabled asks NotificationManagerCompat, and
 * openSettings opens this app's notification settings through the host for a result, so the host
 * sees requestCode when the user comes back.
 */
package com.dorvinia.lizhifm.permission.notify;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.dorvinia.lizhifm.permission.host.PermissionHost;
import com.dorvinia.lizhifm.permission.notify.option.NotifyOption;

public class Notify implements NotifyOption {

    private final PermissionHost host;

    public Notify(PermissionHost host) {
        this.host = host;
    }

    @Override
    public boolean isEnabled() {
        return NotificationManagerCompat.from(host.getContext()).areNotificationsEnabled();
    }

    @Override
    public void openSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE selects which app's settings page is shown.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, host.getContext().getPackageName());
        host.startIntentForResult(intent, requestCode);
    }
}
