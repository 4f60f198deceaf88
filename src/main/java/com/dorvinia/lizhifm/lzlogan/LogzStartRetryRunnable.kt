/*
 * Runs on the main looper 5 s after startUploadTasks and moves its work onto the Logz executor.
 * With network available, it submits a StartRetryUTask and then a sync retry from the stored sync
 * time. Unlike LogzInitLambda2, it neither checks nor updates lastUploadTime.
 */
package com.dorvinia.lizhifm.lzlogan

import android.content.Context
import com.zentezo.component.basetool.common.NetworkUtils
import com.dorvinia.lizhifm.lzlogan.task.LoganTaskUtils
import com.dorvinia.lizhifm.lzlogan.upload.LoganTaskRunner
import com.dorvinia.lizhifm.lzlogan.upload.task.StartRetryUTask

internal class LogzStartRetryRunnable(private val context: Context) : Runnable {
    /**
     * 启动任务，上传日志失败记录
     */
    override fun run() {
        Logz.getExecutor().execute {
            // 无网络时不处理
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return@execute
            }
            val task = StartRetryUTask.Builder().build()
            LoganTaskRunner.getInstance()?.submitTask(task)

            // 读上一次日志上传时的系统时间
            val time = LoganTaskUtils.getSyncTime(context)
            Logz.scheduleSyncRetry(time)
        }
    }
}
