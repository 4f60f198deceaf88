/*
 * The contract for upload tasks plus the one scheduler they all share. It is a single thread, so
 * tasks queued through execute or schedule2 run one at a time as they come due, and a long upload
 * delays every task behind it.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces

import android.content.Context
import com.dorvinia.lizhifm.lzlogan.upload.RealSendRunnable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

interface IUTask {

    fun runTask(context: Context?, runnable: RealSendRunnable)

    /**
     * Builds a task that reports its end state to a callback.
     */
    interface TaskBuilder<T> {
        fun setCallback(callback: ((Int) -> Unit)?): TaskBuilder<T>

        fun build(): T
    }

    companion object {
        /**
         * lazy makes the first execute or schedule2 create the thread; lazy's default mode is
         * synchronized, so concurrent first calls get one scheduler.
         */
        private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

        /**
         * Runs the block on the task thread after delay milliseconds.
         */
        fun schedule2(delay: Long, runnable: () -> Unit) {
            scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS)
        }

        fun execute(runnable: () -> Unit) {
            scheduler.execute(runnable)
        }
    }
}
