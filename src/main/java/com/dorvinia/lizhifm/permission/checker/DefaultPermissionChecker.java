/*
 * Answers whether all the given permissions are granted: below Android 6 always yes, otherwise it
 * stops at the first one not granted. An empty list counts as granted.
 */
package com.dorvinia.lizhifm.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DefaultPermissionChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
