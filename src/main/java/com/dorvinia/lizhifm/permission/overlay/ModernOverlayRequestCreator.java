/*
 * Makes overlay requests that check Settings.canDrawOverlays on each start and open this app's
 * overlay settings for a result only when it is false.
 */
package com.dorvinia.lizhifm.permission.overlay;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorvinia.lizhifm.permission.Boot;
import com.dorvinia.lizhifm.permission.host.PermissionHost;

/**
 * From Android 6 the overlay settings page of this app opens unless the right is already given.
 */
@TargetApi(Build.VERSION_CODES.M)
public class ModernOverlayRequestCreator implements Boot.OverlayRequestFactory {

    @Override
    public OverlayRequest create(final PermissionHost host) {
        return new OverlayRequest() {
            @Override
            public void start(int requestCode) {
                // When the right is already given nothing starts, so the host gets no result for
                // requestCode and must not wait for one.
                if (!Settings.canDrawOverlays(host.getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + host.getContext().getPackageName()));
                    host.startIntentForResult(intent, requestCode);
                }
            }
        };
    }
}
