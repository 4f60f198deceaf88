/*
 * Reads the app's version code and version name from the package manager, and reads the Android
 * release string. When the package read fails, the version code falls back to 0 and the version
 * name to an empty string.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class SystemInfo {

    /**
     * The app's version code, or 0 when the package cannot be read.
     */
    public static int getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Any exception from the package manager, such as the package not being found, becomes null,
     * which both callers map to their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
