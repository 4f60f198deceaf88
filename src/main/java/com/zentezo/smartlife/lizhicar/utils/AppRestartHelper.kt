/*
 * Holds an app code, a double-click check that shares one lastClickTime across callers, and a
 * restart that relaunches the launch activity in a cleared task and then ends the current process.
 */
package com.zentezo.smartlife.lizhicar.utils

import android.content.Context
import android.content.Intent
import com.zentezo.smartlife.lizhicar.MainApplication
import kotlin.system.exitProcess

object AppRestartHelper {
    val appCode: String = "2146"

    init {
        // 加载时先获取一次应用实例
        MainApplication.getContext()
    }

    private var lastClickTime: Long = 0

    /**
     * Returns true when at most 1000 ms have passed since the previous call; every call resets the
     * time, so calls 900 ms apart keep returning true.
     */
    fun isFastDoubleClick(): Boolean {
        val time = System.nanoTime() / 1000000
        val timeD = time - lastClickTime
        lastClickTime = time
        return timeD <= 1000
    }

    fun restartApp(context: Context) {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            } ?: return
        MainApplication.getContext()?.startActivity(intent)
        /** 结束进程 */
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }
}
