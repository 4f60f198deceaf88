/*
 * Reads device and app facts for log records, the OS release, phone model and version name, each
 * returned as a non-null string.
 */
package com.dorvinia.lizhifm.lzlogan.task

import android.content.Context
import android.os.Build
import com.dorvinia.lizhifm.lzlogan.Logz

object DeviceInfo {

    /**
     * A null release or model becomes an empty string, so callers never get null.
     */
    fun systemVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * The app's version name; without a context, the version Logz was given.
     */
    fun appVersion(context: Context?): String {
        if (context == null) {
            return Logz.getAppVersion()
        }
        // Falls back to Logz's configured version both when the version name is null and when the
        // package lookup throws.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: Logz.getAppVersion()
        } catch (e: Exception) {
            Logz.getAppVersion()
        }
    }

    fun phoneModel(): String = Build.MODEL ?: ""
}
