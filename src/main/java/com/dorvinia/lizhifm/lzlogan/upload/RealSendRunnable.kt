/*
 * Extends SendLogRunnable to upload one log file per sendLog call and to record the outcome both
 * in LoganFileManager and with the upload listener, then tell an optional callback.
 */
package com.dorvinia.lizhifm.lzlogan.upload

import android.content.Context
import android.net.Uri
import com.dianping.logan.send.SendLogRunnable
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import com.dorvinia.lizhifm.lzlogan.upload.callback.TaskStateCallback
import java.io.File

/**
 * Sends each log file the engine hands over to the upload address, and records how it went.
 */
class RealSendRunnable(private val context: Context) : SendLogRunnable() {

    private var callback: TaskStateCallback? = null

    fun registerCallback(callback: TaskStateCallback?) {
        this.callback = callback
    }

    override fun sendLog(logFile: File) {
        val listener = Logz.getUploadListener()
        // Reports upload type 1; ThirdSdkUTask reports its uploads as 2, so a listener can tell
        // the two apart.
        listener.onLogUploadStart(1, logFile.name, logFile.path)
        val url = UploadUrlBuilder.buildUploadUrl(context, Uri.fromFile(logFile), null)
        // An empty url skips the network call and counts as a failure, which raises the file's
        // retry count like any failed post.
        val success = url.isNotEmpty() && UploadClient.postFile(url, logFile)
        if (success) {
            // The table row is updated before the listener hears of it; a path with no row stays
            // unrecorded, since the update matches nothing.
            LoganFileManager.getInstance(context).markSent(logFile.path)
            listener.onLogUploadSuccess(1, logFile.name, logFile.path)
        } else {
            LoganFileManager.getInstance(context).markFailed(logFile.path)
            listener.onLogUploadFailure(1, logFile.name, logFile.path, "upload failed: $url")
        }
        // The optional callback gets the same result after the listener, so whatever waits on it
        // sees the table already updated.
        callback?.onFinish(success)
    }
}
