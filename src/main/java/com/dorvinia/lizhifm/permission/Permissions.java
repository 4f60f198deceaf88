/*
 * Static helpers for the permission module: they build file Uris that work across Android
 * versions, create the option entry point for an Activity, and check granted permissions through
 * one shared checker instance.
 */
package com.dorvinia.lizhifm.permission;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.dorvinia.lizhifm.permission.checker.DefaultPermissionChecker;
import com.dorvinia.lizhifm.permission.checker.PermissionChecker;
import com.dorvinia.lizhifm.permission.host.ActivityPermissionHost;
import com.dorvinia.lizhifm.permission.option.Option;

import java.io.File;

public class Permissions {

    private static final PermissionChecker checker = new DefaultPermissionChecker();


    /**
     * 某些情况下Uri.fromFile(file)是不能使用的 需要使用FileProvider的形式创建Uri
     * @param context 上下文
     * @param file File
     * @return uri
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Creates the permission option for the given activity.
     *
     * @param activity the activity
     * @return the option
     */
    public static Option with(Activity activity) {
        // Each call wraps the activity in a new host and a new Boot, so options from separate
        // calls share no per-instance state.
        return new Boot(new ActivityPermissionHost(activity));
    }

    public static boolean hasActivityPermissions(final Activity activity, final String... permissionName) {
        return checker.hasPermission(activity, permissionName);
    }

    public static boolean hasContextPermissions(final Context activity, final String... permissionName) {
        // Same check as above for any Context; both methods delegate to the single static checker.
        return checker.hasPermission(activity, permissionName);
    }

}
