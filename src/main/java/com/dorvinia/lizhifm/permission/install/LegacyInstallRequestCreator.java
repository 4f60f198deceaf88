/*
 * Makes install requests that open the system installer for the given APK straight away. install
 * is package-visible so the Oreo request can reuse it once the right is given.
 */
package com.dorvinia.lizhifm.permission.install;

import android.content.Intent;

import com.dorvinia.lizhifm.permission.Boot;
import com.dorvinia.lizhifm.permission.Permissions;
import com.dorvinia.lizhifm.permission.host.PermissionHost;

import java.io.File;

/**
 * Before Android 8 no permission is needed: the installer opens at once.
 */
public class LegacyInstallRequestCreator implements Boot.InstallRequestFactory {

    @Override
    public InstallRequest create(final PermissionHost host) {
        return new InstallRequest() {
            @Override
            public void start(File apk) {
                install(host, apk);
            }
        };
    }

    static void install(PermissionHost host, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the host start it from a non-activity context; the read grant lets the
        // installer open the file uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Permissions.getUriForFile supplies the uri; the package-archive MIME type routes the
        // view intent to the installer.
        intent.setDataAndType(Permissions.getUriForFile(host.getContext(), apk), "application/vnd.android.package-archive");
        host.startIntent(intent);
    }
}
