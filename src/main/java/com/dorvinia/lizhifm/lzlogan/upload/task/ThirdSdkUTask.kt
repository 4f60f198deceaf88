/*
 * Uploads one file or folder named through the Builder and reports the outcome as an int code to
 * an optional callback. The allow check runs on the caller's thread before anything is queued; the
 * existence check, zipping and post run later on the shared task thread. The upload listener hears
 * start, then success or failure, with type 2, but only once a file is ready to send.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task

import android.content.Context
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.task.LoganTaskUtils
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable
import com.dorvinia.lizhifm.lzlogan.upload.UploadClient
import com.dorvinia.lizhifm.lzlogan.upload.UploadUrlBuilder
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask
import java.io.File

/**
 * Uploads another SDK's log file (a folder is zipped first). Callback: 1 sent, 3 failed, 4 no
 * file, 5 the user does not allow uploads.
 */
internal class ThirdSdkUTask : IUTask {

    /**
     * Copied from the Builder once; the task never changes them.
     */
    private var sdkName: String? = null
    private var filePath: String? = null
    private var description: String? = null
    private var callback: ((Int) -> Unit)? = null

    override fun runTask(context: Context?, runnable: RealSendRunnable) {
        // A null context returns before any callback, so a waiter gets no code in that case.
        if (context == null) {
            return
        }
        val listener = Logz.getUploadListener()
        // Checked before queuing, so code 5 arrives on the calling thread while every other code
        // arrives on the task thread.
        if (!listener.isUploadAllowed) {
            callback?.invoke(5)
            return
        }
        IUTask.execute {
            val path = filePath
            // A null path and a missing file both give code 4, and the listener is not told.
            if (path == null || !LoganTaskUtils.fileExists(path)) {
                callback?.invoke(4)
                return@execute
            }
            var file = File(path)
            if (LoganTaskUtils.isDirectory2(path)) {
                // The zip goes into the app cache, named after sdkName or else the folder's name:
                // with sdkName null and folder /x/push it is push.zip.
                val zip = File(context.cacheDir, "${sdkName ?: file.name}.zip")
                // Only the folder's direct children are passed; a null listing gives an empty
                // list.
                val children = file.listFiles()?.map { it.path } ?: emptyList()
                // A failed zip gives code 3 without any listener call.
                if (!LoganTaskUtils.zipToFile(zip.path, children)) {
                    callback?.invoke(3)
                    return@execute
                }
                file = zip
            }
            // Missing description and sdkName become empty text for the listener and url; when a
            // folder was sent the listener sees the zip's name.
            listener.onLogUploadStart(2, file.name, description ?: "")
            val success = UploadClient.postFile(UploadUrlBuilder.buildThirdUploadUrl(file, sdkName ?: ""), file)
            if (success) {
                listener.onLogUploadSuccess(2, file.name, description ?: "")
            } else {
                listener.onLogUploadFailure(2, file.name, description ?: "", "upload failed")
            }
            // Called after the listener, so code 1 or 3 follows the success or failure report.
            callback?.invoke(if (success) 1 else 3)
        }
    }

    /**
     * Build copies the four values into a new task each time, so one Builder can make several
     * tasks with the same settings.
     */
    class Builder : IUTask.TaskBuilder<ThirdSdkUTask> {
        private var sdkName: String? = null
        private var filePath: String? = null
        private var description: String? = null
        private var callback: ((Int) -> Unit)? = null

        fun setSdkName(sdkName: String?): Builder = apply { this.sdkName = sdkName }

        fun setFilePath(filePath: String?): Builder = apply { this.filePath = filePath }

        fun setDescription(description: String?): Builder = apply { this.description = description }

        /**
         * Returns the general TaskBuilder type, so setSdkName, setFilePath and setDescription must
         * come before setCallback in a chain.
         */
        override fun setCallback(callback: ((Int) -> Unit)?): IUTask.TaskBuilder<ThirdSdkUTask> =
            apply { this.callback = callback }

        override fun build(): ThirdSdkUTask = ThirdSdkUTask().also {
            it.sdkName = sdkName
            it.filePath = filePath
            it.description = description
            it.callback = callback
        }
    }
}
