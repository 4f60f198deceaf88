/*
 * Defines the runtime logging configuration and the process-wide hooks the Logan library calls
 * back into. LogzConfig is built only through Builder, which copies its fields into the private
 * constructor in declaration order. The companion lazily creates one shared interceptor list, one
 * file-modify callback and one status listener; each is made on first access and reused
 * afterwards. LoganFileModifyCallback logs each request under the LoganTask tag, then hands it to
 * the LoganFileManager obtained from the app context that Logz holds.
 */
package com.dorvinia.lizhifm.lzlogan.config

import android.util.Log
import com.dianping.logan.protocol.OnLoganProtocolStatus
import com.dianping.logan.route.IFileModifyCallback
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import com.dorvinia.lizhifm.lzlogan.interfaces.LogInterceptor
import java.util.LinkedList

class LogzConfig private constructor(
    val enabled: Boolean,
    val level: Int,
    val mode: Int,
    val maxFileCount: Int,
    val uploadMode: Int,
    val consoleEnabled: Boolean,
    val debugEnabled: Boolean,
    logInterceptors: LinkedList<LogInterceptor>?
) {
    /**
     * This is true for every built instance; it is not a constructor parameter.
     */
    val initialized: Boolean = true

    /**
     * Frames to skip when a logged object reports where it was logged from.
     */
    val stackOffset: Int = 0

    /**
     * Defaults: disabled, INFO level, mode and uploadMode 1, up to 11 files, console output on,
     * debug off, and no interceptors.
     */
    class Builder {
        private var enabled: Boolean = false
        private var level: Int = Log.INFO
        private var mode: Int = 1
        private var maxFileCount: Int = 11

        private var uploadMode: Int = 1
        private var consoleEnabled: Boolean = true
        private var debugEnabled: Boolean = false
        private var logInterceptors: LinkedList<LogInterceptor>? = null

        /**
         * Returns the same Builder, so calls can be chained before build().
         */
        fun setEnabled(enabled: Boolean): Builder = apply { this.enabled = enabled }

        fun setDebugEnabled(debugEnabled: Boolean): Builder = apply { this.debugEnabled = debugEnabled }

        fun build(): LogzConfig = LogzConfig(
            enabled,
            level,
            mode,
            maxFileCount,
            uploadMode,
            consoleEnabled,
            debugEnabled,
            logInterceptors
        )
    }

    companion object {

        /**
         * Shared by every LogzConfig instance. It is created empty on the first read of
         * logInterceptors, and the same list is returned on each later read.
         */
        private val globalLogInterceptors: Lazy<LinkedList<LogInterceptor>> = lazy {
            LinkedList()
        }

        val logInterceptors: LinkedList<LogInterceptor>
            get() = globalLogInterceptors.value

        private val globalLoganFileModifyCallback: Lazy<IFileModifyCallback> = lazy {
            LoganFileModifyCallback()
        }

        private val globalLoganStatusListener: Lazy<OnLoganProtocolStatus> = lazy {
            LoganStatusListener()
        }

    }


    class LoganStatusListener : OnLoganProtocolStatus {
        override fun loganProtocolStatus(cmd: String, code: Int) {
            Logz.createLogger("LoganTask").d("GlobalLoganProtocolStatus > cmd : $cmd | code : $code")
        }
    }

    class LoganFileModifyCallback : IFileModifyCallback {
        override fun onQueryFileRetryTime(name: String, path: String): Int {
            Logz
                .createLogger("LoganTask").d("GlobalLoganFileModify >>> onQueryFileRetryTime >> fn:%s >> path:%s", name, path)

            // Returns the retry count that LoganFileManager stores for this file name and path.
            return LoganFileManager.getInstance(Logz.getAppContext()).queryRetryTime(name, path)
        }

        override fun onSyncFileDelete(fn: String, path: String) {
            Logz.createLogger("LoganTask").d("GlobalLoganFileModify >>> onSyncFileDelete >> fn:%s >> path:%s", fn, path)

            LoganFileManager.getInstance(Logz.getAppContext()).syncDelete(fn, path)
        }

        override fun onSyncFileDeleteOnlyPath(path: String) {
            Logz.createLogger("LoganTask").d("GlobalLoganFileModify >>> onSyncFileDeleteOnlyPath >> path:%s", path)

            LoganFileManager.getInstance(Logz.getAppContext()).syncDeleteOnlyPath(path)
        }
    }

}
