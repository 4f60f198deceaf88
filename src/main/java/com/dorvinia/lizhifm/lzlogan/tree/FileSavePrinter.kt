/*
 * Saves log lines to Logan files off the calling thread. printLog queues a task on a shared
 * executor. That task builds a LogzLmmapProto carrying a serialized SimpleLogout with device and
 * user fields, then writes it through LoganFacade. Per-process values and the executor live in the
 * companion, each created lazily once and reused by every instance. Records whose serialized
 * content is empty are dropped, and write exceptions are reported through Logz.e rather than
 * thrown.
 */
package com.dorvinia.lizhifm.lzlogan.tree

import android.os.Process
import android.text.TextUtils
import app.logan.LoganFacade
import com.dianping.logan.protocol.LogzLmmapProto
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.combine.SimpleLogout
import com.dorvinia.lizhifm.lzlogan.task.DeviceInfo
import com.dorvinia.lizhifm.lzlogan.task.LogLevelMapper
import com.dorvinia.lizhifm.lzlogan.task.LogSerializer
import java.util.concurrent.ExecutorService

class FileSavePrinter : Printer {

    companion object {

        /**
         * Version strings and pid are computed once per process on first use, then reused. The app
         * version keeps whatever Logz.getAppContext() was at that first call.
         */
        private val systemVersionLazy: Lazy<String> = lazy {
            DeviceInfo.systemVersion()
        }

        private val systemVersion: String get() = systemVersionLazy.value

        private val applicationVersionLazy: Lazy<String> = lazy {
            DeviceInfo.appVersion(Logz.getAppContext())
        }

        /**
         * application version
         */
        private val applicationVersion: String get() = applicationVersionLazy.value

        private val pidLazy: Lazy<String> = lazy {
            Process.myPid().toString()
        }

        private val pid: String get() = pidLazy.value

        /**
         * One executor serves all FileSavePrinter instances; LoganUtils creates it on the first
         * printLog call.
         */
        private val executorsLazy: Lazy<ExecutorService> = lazy {
            LoganUtils.createExecutors()
        }

        private val executors: ExecutorService get() = executorsLazy.value
    }

    override fun printLog(
        level: Int,
        time: Long,
        main: Boolean,
        threadId: Long,
        threadName: String,
        tag: String,
        msg: String
    ) {
        // The caller returns before serialization or file I/O happen; the order in which records
        // are written depends on the executor from LoganUtils.
        executors.execute {
            buildAndWrite(level, time, main, threadId, threadName, tag, msg)
        }
    }

    private fun buildAndWrite(
        level: Int,
        time: Long,
        main: Boolean,
        threadId: Long,
        threadName: String,
        tag: String,
        msg: String,
    ) {
        val simpleLogout = buildProto(level, time, main, threadId, threadName, tag, msg)
        writeToFile(simpleLogout)
    }

    private fun writeToFile(simpleLogout: LogzLmmapProto){
        // Skips the write when the content is null or empty.
        if (!TextUtils.isEmpty(simpleLogout.content)) {
            try {
                LoganFacade.writeLogProto(simpleLogout)
            } catch (e: Exception) {
                // The failure is logged and swallowed, so the task ends normally and later records
                // are still written.
                Logz.e(e.toString())
            }

        }
    }

    /**
     * Runs on the calling thread and writes nothing; printLog reaches it only through the
     * executor.
     */
    fun buildProto(
        level: Int,
        time: Long,
        main: Boolean,
        threadId: Long,
        threadName: String,
        tag: String,
        msg: String,
    ): LogzLmmapProto {
        val logout = SimpleLogout()
        logout.tag = tag
        logout.sver = systemVersion
        logout.aver = applicationVersion
        // uid is read on every call, so a change to Logz.uid applies from the next line.
        logout.uid = Logz.getUserId().toString()
        // Converts the Android priority (for example Log.INFO) into the level value stored in the
        // record.
        logout.lv = LogLevelMapper.toLevel(level)
        logout.pid = pid
        logout.bid = Logz.getBizId()
        logout.msg = msg
        val simpleLogout = LogzLmmapProto()
        simpleLogout.threadId = threadId.toInt()
        simpleLogout.content = LogSerializer.serialize(logout)
        simpleLogout.threadName = threadName
        simpleLogout.time = time
        simpleLogout.flag = 1
        simpleLogout.main = main
        return simpleLogout
    }
}
