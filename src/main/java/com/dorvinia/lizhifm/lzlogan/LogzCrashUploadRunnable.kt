/*
 * Uploads the logs from before a recorded crash. With network available, logging enabled and a
 * crash time stored, it submits a feedback upload for that time with priority 16, neither manual
 * nor forced, then clears the time.
 */
package com.dorvinia.lizhifm.lzlogan

import android.content.Context
import com.zentezo.component.basetool.common.NetworkUtils
import com.dorvinia.lizhifm.lzlogan.config.LogzConfig
import com.dorvinia.lizhifm.lzlogan.task.LoganTaskUtils

/**
 * 上报crashTime之前的crash日志任务
 */
internal class LogzCrashUploadRunnable(private val context: Context, private val config: LogzConfig) : Runnable {


    override fun run() {
        // 无网络时不上传
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return
        }
        // A crash upload also needs logging enabled in the config passed in.
        if (!config.enabled) {
            return
        }

        // 读crashTime并进行上传
        val crashTime = LoganTaskUtils.getCrashTime(context) ?: return
        Logz.createLogger("LoganTask")
                .i("crash日志上传，crash时间：$crashTime")
        Logz.uploadFeedback(crashTime, 16, false, false)
        // Cleared right after submission, so each crash time is sent once. Any early return above
        // keeps the time for a later startup.
        LoganTaskUtils.clearCrashTime(context)
    }
}
