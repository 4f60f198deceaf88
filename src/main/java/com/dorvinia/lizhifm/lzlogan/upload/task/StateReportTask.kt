/*
 * Sends the result states of sync tasks to the server in one request. Builder collects syncId and
 * status entries in insertion order. report serializes the whole list with LogSerializer inside
 * IUTask.execute, posts it to the sync report URL and logs the response body.
 */
package com.dorvinia.lizhifm.lzlogan.upload.task

import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.task.LogSerializer
import com.dorvinia.lizhifm.lzlogan.upload.UploadClient
import com.dorvinia.lizhifm.lzlogan.upload.UploadUrlBuilder
import com.dorvinia.lizhifm.lzlogan.upload.model.UploadParam
import com.dorvinia.lizhifm.lzlogan.upload.task.base.interfaces.IUTask
import java.util.LinkedList

/**
 * 状态上报工作任务
 */
internal class StateReportTask private constructor(private val states: LinkedList<StateEntry>) {
    fun report() {
        IUTask.execute {
            val requestParam = LogSerializer.serialize(states)
            Logz.createLogger("LoganTask").i("任务状态上报： $requestParam")

            val url = UploadUrlBuilder.buildSyncReportUrl()
            // A null response ends the block without logging, and an empty one is not logged
            // either.
            val result = UploadClient.post(UploadParam(url, requestParam)) ?: return@execute
            if (result.isNotEmpty()) {
                Logz.createLogger("LoganTask").i(String(result))
            }
        }

    }

    class Builder {
        private val stateList: LinkedList<StateEntry> by lazy {
            LinkedList<StateEntry>()
        }

        fun withState(syncId: String, status: Int): Builder {
            stateList.add(StateEntry(syncId, status))
            return this
        }

        /**
         * The builder's own list is passed, not a copy, so withState calls made after build also
         * change the built task's states.
         */
        fun build(): StateReportTask {
            return StateReportTask(stateList)
        }
    }

    /**
     * syncStatus uses the same codes that SyncCmdUTask passes to its callback.
     */
    internal class StateEntry(
            /**
             * 各任务回调的同步ID
             */
            val syncId: String,
            /**
             * 任务执行结果状态：1：成功、2：一部分成功、3：全部失败、4：无日志、5：用户不允许上传
             */
            val syncStatus: Int)
}
