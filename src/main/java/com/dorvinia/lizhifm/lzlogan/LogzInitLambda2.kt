/*
 * Sends the flush broadcast, then on the Logz executor schedules a sync retry from the stored sync
 * time. This happens only with network available and at least 5 s after the last such run.
 */
package com.dorvinia.lizhifm.lzlogan

import android.content.Context
import com.zentezo.component.basetool.common.NetworkUtils
import com.dorvinia.lizhifm.lzlogan.task.LoganTaskUtils

internal class LogzInitLambda2(private val context: Context) : (() -> Unit) {

    override fun invoke() {
        Logz.sendFlushBroadcast(context)
        Logz.getExecutor().execute {
            // 无网络时不处理
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return@execute
            }

            // 距上次上传不足5秒时不处理
            val now = System.currentTimeMillis()
            // lastUploadTime starts at 0, so the first run always passes. A second run 3000 ms
            // later is skipped.
            if ((now - Logz.lastUploadTime) < 1000 * 5L) {
                return@execute
            }

            // 读上一次日志上传时的系统时间
            val time = LoganTaskUtils.getSyncTime(context)
            Logz.scheduleSyncRetry(time)
            Logz.lastUploadTime = now
        }
    }
}
