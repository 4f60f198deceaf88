/*
 * Gathers log files for a user feedback report and hands them to the Logan sender, without
 * reporting any result to the caller. runTask requests a flush and waits 1500 via
 * IUTask.schedule2. It then has LoganFacade arrange and then reopen the files, with each step
 * continuing inside the previous step's callback. In the reopen callback, the files found from
 * sendTime are recorded in LoganFileManager and narrowed to the pending ones, or to all cached
 * ones when forceUpload is set. They are sent only if the upload listener allows it.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task

import android.content.Context
import app.logan.LoganFacade
import com.dianping.logan.route.IFileArrangeCallback
import com.dianping.logan.route.IFileReOpenCallback
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import com.dorvinia.lizhifm.lzlogan.upload.LogRangeQuery
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask

/**
 * 用户反馈提获日志工作任务
 */
internal class FeedBackUTask : IUTask {
    /**
     * 是否上传房间日志：房间（agora\zego）
     */
    private var uploadRoomLogs = false

    /**
     * 时间参照点
     */
    private var sendTime: Long = 0

    /**
     * 是否强行上传所有缓存的日志
     */
    private var forceUpload = false

    override fun runTask(context: Context?, runnable: RealSendRunnable) {

        // Without a context nothing is flushed or scheduled, and the call returns silently.
        if (context == null) {
            return
        }

        Logz.sendFlushBroadcast(context)

        // Arrangement starts only after both the flush request and this 1500 delay, and uploadLogs
        // runs only from the arrange callback.
        IUTask.schedule2(1500) {
            LoganFacade.arrangeFiles(object : IFileArrangeCallback {
                override fun onArrangeFile() {
                    uploadLogs(context, runnable)
                }
            })
        }
    }

    /**
     * 上传日志
     */
    private fun uploadLogs(context: Context, runnable: RealSendRunnable) {
        LoganFacade.reopenFiles(object : IFileReOpenCallback {
            override fun onReOpenFile() {
                try {
                    //加载提取日志
                    val logs = LogRangeQuery.queryLastDayLogFiles(sendTime)
                    // A null or empty query result ends the task before anything is recorded, and
                    // the room log entries below are skipped as well.
                    if (logs == null || logs.isEmpty()) {
                        return
                    }
                    //记录日志，记录日志状态信息到数据库
                    LoganFileManager.getInstance(context).recordFiles(logs)
                    //查询出需要发送的日志文件
                    val pendingFiles = LoganFileManager.getInstance(context)
                            .findPendingFiles(logs, forceUpload)
                    // An empty but non-null list passes this check; it is then not sent, yet the
                    // room log entries below are still written.
                    if (pendingFiles == null) {
                        return
                    }
                    //交由logan发送
                    if (Logz.getUploadListener().isUploadAllowed
                            && runnable != null
                            && !pendingFiles.isNullOrEmpty()) {
                        // When the listener refuses upload, nothing is sent, but the room log
                        // entries below still run.
                        LoganFacade.sendLog(1, "ExampleApp", pendingFiles, runnable)
                    }

                    //房间日志（agora\zego）上传
                    if (uploadRoomLogs) {
                        // Each entry passes a tag, a second argument and a file-name regular
                        // expression to Logz.infoArgs.
                        Logz.infoArgs(
                                "RoomAgora",
                                "183",
                                "^agora(_[0-9]*)?.log$")
                        Logz.infoArgs(
                                "RoomZego",
                                "Android/data/com.dorvinia.lizhifm/files",
                                "^zegoavlog[0-9]*.txt\$")
                    }
                } catch (e: Exception) {
                    // Any exception from the query, recording or sending is only logged; nothing
                    // is retried here.
                    Logz.error(e.toString())
                }
            }
        })
    }

    /**
     * 房间日志（agora\zego）上传
     */
    fun setUploadRoomLogs(uploadRoomLogs: Boolean) {
        this.uploadRoomLogs = uploadRoomLogs
    }

    /**
     * 时间参照点
     */
    fun setSendTime(sendTime: Long) {
        this.sendTime = sendTime
    }

    /**
     * 是否强行上传所有缓存的日志
     */
    fun setForceUpload(forceUpload: Boolean) {
        this.forceUpload = forceUpload
    }

    //待实现功能
    fun setPriority(priority: Int) {}

    /**
     * 反馈上传构造器
     */
    class Builder {
        /**
         * Defaults are no room logs, sendTime 0 and no forced upload.
         */
        private var uploadRoomLogs = false
        private var sendTime: Long = 0
        private var forceUpload = false
        private var priority = 0

        fun withUploadRoomLogs(uploadRoomLogs: Boolean): Builder {
            this.uploadRoomLogs = uploadRoomLogs
            return this
        }

        fun withSendTime(sendTime: Long): Builder {
            this.sendTime = sendTime
            return this
        }

        fun withForceUpload(forceUpload: Boolean): Builder {
            this.forceUpload = forceUpload
            return this
        }

        fun withPriority(priority: Int): Builder {
            this.priority = priority
            return this
        }

        /**
         * Each setter writes a separate field, so the order of these calls does not change the
         * built task.
         */
        fun build(): FeedBackUTask {
            return FeedBackUTask().apply {
                setSendTime(this@Builder.sendTime)
                setUploadRoomLogs(this@Builder.uploadRoomLogs)
                setForceUpload(this@Builder.forceUpload)
                setPriority(this@Builder.priority)
            }
        }
    }
}
