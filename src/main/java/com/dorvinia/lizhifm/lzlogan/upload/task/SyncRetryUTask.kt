/*
 * Runs on the shared task thread: fetches a command list, turns each fresh command into a
 * SyncCmdUTask for its time range and force flag, and submits it to the task runner with its end
 * state wired to a StateReportTask for that command's syncId. When the loop completes, the check
 * time is saved through LoganTaskUtils. beginTime, set only through the Builder, is the cutoff
 * below which commands are skipped.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task

import android.content.Context
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.task.LoganTaskUtils
import com.dorvinia.lizhifm.lzlogan.upload.LoganTaskRunner
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable
import com.dorvinia.lizhifm.lzlogan.upload.UploadClient
import com.dorvinia.lizhifm.lzlogan.upload.UploadUrlBuilder
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask
import org.json.JSONObject

/**
 * Asks the server for the log commands issued since the last check, uploads the range each one
 * names and reports each command's end state.
 */
internal class SyncRetryUTask : IUTask {

    /**
     * The default 0 lets through every command whose time is not negative.
     */
    private var beginTime: Long = 0

    override fun runTask(context: Context?, runnable: RealSendRunnable) {
        // Without a context nothing is fetched and the sync time is not saved.
        if (context == null) {
            return
        }
        IUTask.execute {
            // Read once and used both for the check url and as the saved sync time, so the two
            // agree.
            val now = System.currentTimeMillis()
            // A thrown error and a null body both end the run early, before setSyncTime, so the
            // saved time stays as it was.
            val result = try {
                UploadClient.get(UploadUrlBuilder.buildCheckCmdUrl(now))
            } catch (e: Exception) {
                Logz.createLogger("LoganTask").e(e.toString())
                null
            } ?: return@execute
            // A reply without a cmds array runs no iterations but still saves the sync time; a
            // body that is not JSON throws out of the block and skips setSyncTime.
            val cmds = JSONObject(String(result)).optJSONArray("cmds")
            for (i in 0 until (cmds?.length() ?: 0)) {
                // optLong gives 0 when time is missing, so such a command is skipped whenever
                // beginTime is above 0; a time equal to beginTime is kept.
                val cmd = cmds!!.getJSONObject(i)
                // 已处理过的指令不再上传
                if (cmd.optLong("time") < beginTime) {
                    continue
                }
                // getString and getLong throw when syncId, startTime or endTime is missing, ending
                // the whole loop, so later commands and setSyncTime are skipped.
                val syncId = cmd.getString("syncId")
                // syncId is a new val on each pass, so every command's callback reports under its
                // own id.
                val task = SyncCmdUTask.Builder()
                    .withBeginTime(cmd.getLong("startTime"))
                    .withEndTime(cmd.getLong("endTime"))
                    .withForceSend(cmd.optBoolean("force"))
                    .setCallback { status ->
                        StateReportTask.Builder().withState(syncId, status).build().report()
                    }
                    .build()
                // When getInstance gives null this command is not run, yet setSyncTime below still
                // saves the time.
                LoganTaskRunner.getInstance()?.submitTask(task)
            }
            LoganTaskUtils.setSyncTime(context, now)
        }
    }

    /**
     * Only beginTime can be set; build copies it into a new task.
     */
    class Builder {
        private var beginTime: Long = 0

        fun withBeginTime(beginTime: Long): Builder {
            this.beginTime = beginTime
            return this
        }

        fun build(): SyncRetryUTask {
            return SyncRetryUTask().apply { beginTime = this@Builder.beginTime }
        }
    }
}
