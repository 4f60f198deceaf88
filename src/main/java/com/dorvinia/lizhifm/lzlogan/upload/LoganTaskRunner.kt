/*
 * Runs upload tasks through one lazily created runner that gives every task the same
 * RealSendRunnable. submitTask drops the task when logging is off, the app context is unavailable
 * or the task is null. Any exception the task throws is logged as a warning and not passed on.
 */
package com.dorvinia.lizhifm.lzlogan.upload

import com.zentezo.component.basetool.common.ContextChecker
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask

internal class LoganTaskRunner private constructor() {

    /**
     * This is built once per instance, so the first getInstance call needs Logz.appContext to be
     * set, because !! throws otherwise.
     */
    private val sendRunnable: RealSendRunnable = RealSendRunnable(Logz.appContext!!)

    companion object {
        @Volatile
        private var instance: LoganTaskRunner? = null

        fun getInstance(): LoganTaskRunner? {
            // Double-checked locking on the @Volatile field creates the runner only once across
            // threads.
            if (instance == null) {
                synchronized(LoganTaskRunner::class.java) {
                    if (instance == null) {
                        instance = LoganTaskRunner()
                    }
                }
            }
            return instance
        }
    }

    fun submitTask(task: IUTask?) {
        if (!LogRangeQuery.isLogEnabled() || !ContextChecker.isAvailable(Logz.appContext)) {
            return
        }
        if (Logz.appContext != null && task != null) {
            try {
                task.runTask(Logz.appContext, sendRunnable)
            } catch (e: Exception) {
                Logz.createLogger("LoganTask").w(e)
            }
        }
    }
}
