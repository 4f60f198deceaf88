/*
 * Passes a list of path and name pairs, with the given RealSendRunnable, to LoganFacade.sendLog,
 * so a retried file goes through the same send step as a first upload.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task.retry

import android.content.Context
import android.util.Pair
import app.logan.LoganFacade
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable

open class RetryUploadTask {

    /**
     * Sends again the files (path, name) whose earlier upload failed.
     */
    fun sendPendingFiles(context: Context, files: List<Pair<String, String>>, runnable: RealSendRunnable) {
        LoganFacade.sendLog(1, "ExampleApp", files, runnable)
    }
}
