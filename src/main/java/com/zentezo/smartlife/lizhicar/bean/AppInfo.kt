/*
 * Holds one application package's details as an immutable value: APK path, package name, version
 * name and code, display name and icon.
 */
package com.zentezo.smartlife.lizhicar.bean

import android.graphics.drawable.Drawable

data class AppInfo(
    /**
     * apk包的绝对路径
     */
    val apkPath: String,
    /**
     * 包名
     */
    val packageName: String,
    /**
     * 版本名
     */
    val versionName: String,
    /**
     * 版本号
     */
    val versionCode: Long,
    /**
     * 应用程序名称
     */
    val appName: String,
    /**
     * 应用程序图标
     */
    val icon: Drawable
)
