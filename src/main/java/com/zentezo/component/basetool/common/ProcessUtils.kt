/*
 * Finds the calling process's name by matching its pid against the ActivityManager's list of
 * running processes.
 */
package com.zentezo.component.basetool.common

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {

    /**
     * The name of the calling process, or the package name when the running processes do not list
     * it.
     */
    @JvmStatic
    fun getProcessName(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val pid = Process.myPid()
        // Falls back to the package name when the service is missing, the list is null, or no
        // entry has this pid.
        return manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
            ?: context.packageName
    }
}
