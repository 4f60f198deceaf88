/*
 * Returns this app's versionName, or an empty string when it is null.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.content.Context

fun Context.getAppVersion(): String {
    return packageManager.getPackageInfo(packageName, 0).versionName ?: ""
}
