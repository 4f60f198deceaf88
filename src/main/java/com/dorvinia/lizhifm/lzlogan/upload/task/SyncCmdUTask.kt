/*
 * Uploads the log files in a time range when the server sends a command, and reports one result
 * code through an optional callback. runTask checks upload permission, requests a flush and waits
 * 1500. Then, on the main looper, it has LoganFacade arrange and reopen the files. startUpload
 * queries the files between beginTime and endTime, records them, picks the pending ones, registers
 * a counter on the RealSendRunnable and sends them. Empty cases report 4 directly.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.logan.LoganFacade
import com.dianping.logan.route.IFileArrangeCallback
import com.dianping.logan.route.IFileReOpenCallback
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import com.dorvinia.lizhifm.lzlogan.upload.LogRangeQuery
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable
import com.dorvinia.lizhifm.lzlogan.upload.callback.TaskStateCallback
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask

/**
 * 服务器下行命令时触发的注册的现场日志回捞工作任务
 */
internal class SyncCmdUTask : IUTask {
    /**
     * 结束时间点
     */
    private var endTime: Long = 0
    /**
     * 是否忽略发送间隔，强制上传
     */
    private var forceSend = false
    /**
     * 回调状态结果，若所有分片都成功为1，若一部分成功一部分失败为2，全部失败为3，无日志为4，用户不允许上传为5
     */
    private var callback: ((Int) -> Unit)? = null
    /**
     * 起始时间点
     */
    private var beginTime: Long = 0

    /**
     * 发起上传
     */
    override fun runTask(context: Context?, runnable: RealSendRunnable) {

        if (context == null) {
            return
        }

        //用户未允许时跳过上传动作
        if (!Logz.getUploadListener().isUploadAllowed) {
            // A refusal is reported as 5 before any flush or scheduling, so nothing is queried or
            // sent.
            Logz.createLogger("LoganTask")
                    .e("ThirdPartySdkUpload >> AppConfig not allow upload sdk zip")
            callback?.invoke(5)
            return
        }

        Logz.sendFlushBroadcast(context)

        // Arrangement is posted to the main looper after the flush and this delay, and startUpload
        // runs only from its callback.
        IUTask.schedule2(1500, runnable = {
            Handler(Looper.getMainLooper()).post {
                LoganFacade.arrangeFiles(object : IFileArrangeCallback {
                    override fun onArrangeFile() {
                        startUpload(context, runnable)
                    }
                })
            }
        })
    }

    /**
     * 发起上传
     */
    private fun startUpload(context: Context, runnable: RealSendRunnable) {

        LoganFacade.reopenFiles(object : IFileReOpenCallback {
            override fun onReOpenFile() {
                try {
                    val logs = LogRangeQuery.queryLogFiles(beginTime, endTime)
                    if (logs != null && !logs.isEmpty()) {
                        //记录日志，记录日志状态信息到数据库
                        LoganFileManager.getInstance(context).recordFiles(logs)
                        //查询出需要发送的日志文件
                        val pendingFiles = LoganFileManager.getInstance(context)
                                .findPendingFiles(logs, forceSend)
                        // An empty or null pending list is reported as 4, the same code as no
                        // logs.
                        if (pendingFiles != null && !pendingFiles.isEmpty()) {
                            //注册
                            awaitCallbacks(runnable, pendingFiles.size)
                            //交由logan发送
                            LoganFacade.sendLog(1, "ExampleApp", pendingFiles, runnable)
                        } else {
                            callback?.invoke(4)
                        }
                    } else {
                        callback?.invoke(4)
                    }
                } catch (e: Exception) {
                    // An exception here is only logged; the callback is never invoked, so the
                    // caller receives no result code.
                    Logz.createLogger("LoganTask").e(e.toString())
                }
            }
        })
    }

    /**
     * 待等待的回调结果数量
     */
    private fun awaitCallbacks(runnable: RealSendRunnable, count: Int) {
        // The counter is registered before sendLog is called, so finishes raised during sending
        // are counted.
        runnable.registerCallback(object : TaskStateCallback {
            // This state belongs to this one callback object, so each upload starts a fresh count.
            private var callbackCount = 0
            private var success = true
            private var allFail = true

            // For example, with count 3 and results true, false, true, both success and allFail
            // end false and the third call reports 2; all true gives 1 and all false gives 3.
            override fun onFinish(isSuccess: Boolean) {
                success = success && isSuccess
                allFail = allFail && !isSuccess

                // The code fires only when the count equals the pending file count exactly; later
                // calls pass it and report nothing, and if fewer arrive, no code is ever sent.
                callbackCount++
                if (callbackCount == count) {
                    callback?.invoke(
                            if (success) 1 else if (allFail) 3 else 2)
                }
            }
        })
    }

    /**
     * 起始时间点
     */
    fun setBeginTime(beginTime: Long) {
        this.beginTime = beginTime
    }

    /**
     * 结束时间点
     */
    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    /**
     * 是否忽略发送间隔，强制上传
     */
    fun setForceSend(forceSend: Boolean) {
        this.forceSend = forceSend
    }

    /**
     * 附着回调
     */
    private fun assignCallback(callback: ((Int) -> Unit)?) {
        // Only build calls this, so the callback is fixed once the task is built.
        this.callback = callback
    }

    //待实现功能
    fun setPriority(priority: Int) {}

    /**
     * 命令上传构造器
     */
    class Builder : IUTask.TaskBuilder<SyncCmdUTask> {
        /**
         * Defaults are a 0 to 0 time range, no forced send and no callback.
         */
        private var beginTime: Long = 0
        private var endTime: Long = 0
        private var forceSend = false
        private var priority = 0
        private var callback: ((Int) -> Unit)? = null

        fun withBeginTime(beginTime: Long): Builder {
            this.beginTime = beginTime
            return this
        }

        fun withEndTime(endTime: Long): Builder {
            this.endTime = endTime
            return this
        }

        fun withForceSend(forceSend: Boolean): Builder {
            this.forceSend = forceSend
            return this
        }

        fun withPriority(priority: Int): Builder {
            this.priority = priority
            return this
        }

        /**
         * This returns the TaskBuilder interface type, so the with methods cannot be chained after
         * it without a cast.
         */
        override fun setCallback(callback: ((Int) -> Unit)?): IUTask.TaskBuilder<SyncCmdUTask> {
            this.callback = callback
            return this
        }

        /**
         * Each setter writes a separate field, so the order of these calls does not matter.
         */
        override fun build(): SyncCmdUTask {
            return SyncCmdUTask().apply {
                setBeginTime(this@Builder.beginTime)
                setEndTime(this@Builder.endTime)
                setPriority(this@Builder.priority)
                setForceSend(this@Builder.forceSend)
                assignCallback(this@Builder.callback)
            }
        }
    }
}
