/*
 * Retries uploads that the database records as failed, when the app starts. runTask waits 1500 via
 * IUTask.schedule2, posts to the main looper and has LoganFacade arrange the files. The arrange
 * callback then prepares and finds the retry files in LoganFileManager and passes them to
 * sendPendingFiles, which is inherited from RetryUploadTask.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.logan.LoganFacade
import com.dianping.logan.route.IFileArrangeCallback
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable
import com.dorvinia.lizhifm.lzlogan.upload.task.retry.RetryUploadTask
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask

/**
 * 项目启动时，重新扫表，对之前失败任务进行自动重发
 */
internal class StartRetryUTask : RetryUploadTask(), IUTask {

    override fun runTask(context: Context?, runnable: RealSendRunnable) {
        // The context is checked only after the delay, so a null context still schedules this
        // block, which then does nothing.
        IUTask.schedule2(1500, runnable = {
            if (context != null) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    LoganFacade.arrangeFiles(object : IFileArrangeCallback {
                        override fun onArrangeFile() {
                            dispatchRetry(context, runnable)
                        }
                    })
                })
            }
        })
    }

    /**
     * 查询待重发的日志文件并交由重发
     */
    private fun dispatchRetry(context: Context, runnable: RealSendRunnable) {
        try {
            // prepareRetry runs before findRetryFiles, and it uses Logz.appContext while the
            // lookup uses the passed context.
            LoganFileManager.getInstance(Logz.appContext).prepareRetry()
            val pendingFiles = LoganFileManager.getInstance(context).findRetryFiles()
            // A null or empty result sends nothing and reports nothing.
            if (pendingFiles != null && !pendingFiles.isEmpty()) {
                sendPendingFiles(context, pendingFiles, runnable)
            }
        } catch (e: Exception) {
            Logz.error(e.toString())
        }
    }

    /**
     * 重试命令构造器
     */
    class Builder {
        fun build(): StartRetryUTask {
            return StartRetryUTask()
        }
    }

}
