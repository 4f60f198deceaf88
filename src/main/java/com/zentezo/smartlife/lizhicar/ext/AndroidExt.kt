/*
 * Android helpers: open this app's page in system settings, find the running process's name by
 * pid, attach or detach a fragment through its own fragment manager, and check for a connected
 * active network.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment

/**
 * 获取系统设置页面
 */
fun Activity.openAppSettings() {
    val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // The package scheme with this app's package name points the settings screen at this app, and
    // onActivityResult later receives it under request code 2.
    settingsIntent.data = Uri.fromParts("package", this.packageName, null)
    startActivityForResult(settingsIntent, 2)
}

fun Context.getProcessName(): String {
    //获取当前进程的pid
    val pid = android.os.Process.myPid()

    // Stays empty when no running process entry matches the pid.
    var processName = ""
    val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (process in manager.runningAppProcesses) {
        if (process.pid == pid) {
            processName = process.processName
        }
    }
    return processName
}

inline fun androidx.fragment.app.Fragment.attachFragment(fragment: Fragment?) {
    fragment?.let {
        fragment.fragmentManager?.beginTransaction()?.attach(it)?.commitAllowingStateLoss()
    }
}

inline fun androidx.fragment.app.Fragment.detachFragment(fragment: Fragment?) {
    fragment?.let {
        // Attach commits allowing state loss, while detach uses plain commit, which throws if the
        // fragment manager has already saved its state.
        fragment.fragmentManager?.beginTransaction()?.detach(it)?.commit()
    }
}

fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager?.activeNetworkInfo
    // True only when an active network exists and it reports both isConnected and the CONNECTED
    // state.
    return networkInfo != null && networkInfo.isConnected && networkInfo.state == NetworkInfo.State.CONNECTED
}
