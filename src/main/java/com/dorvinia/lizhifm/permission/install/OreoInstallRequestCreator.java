/*
 * Makes install requests that check canRequestPackageInstalls on every start: with the right they
 * install through the legacy path, and without it they open this app's unknown-sources settings
 * page instead.
 */
package com.dorvinia.lizhifm.permission.install;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorvinia.lizhifm.permission.Boot;
import com.dorvinia.lizhifm.permission.host.PermissionHost;

import java.io.File;

/**
 * From Android 8 the user must allow this app to install apps; until then the settings page opens.
 */
@TargetApi(Build.VERSION_CODES.O)
public class OreoInstallRequestCreator implements Boot.InstallRequestFactory {

    @Override
    public InstallRequest create(final PermissionHost host) {
        return new InstallRequest() {
            @Override
            public void start(File apk) {
                if (host.getContext().getPackageManager().canRequestPackageInstalls()) {
                    LegacyInstallRequestCreator.install(host, apk);
                } else {
                    // The package: uri opens the page for this app only. It is started without a
                    // result and nothing is installed from here, so start must be called again
                    // once the user allows it.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + host.getContext().getPackageName()));
                    host.startIntent(intent);
                }
            }
        };
    }
}
