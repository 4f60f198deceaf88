/*
 * Routes log calls from builders to printers on one background thread. A Builder records the
 * calling thread, a timestamp and a tag when it is created. Each of its log calls builds a fresh
 * Logger from the current Logz config and passes those values along. UnInitBuilder instead queues
 * the same values in a shared list until flushLogs replays them through Loggers made from a
 * default LogzConfig. Each Logger submits formatting to one shared single-thread executor, and
 * filterAndPrint applies the enabled flag, the level threshold and the interceptor chain before
 * splitting the text into lines for the printer picked at construction.
 */
package com.dorvinia.lizhifm.lzlogan.base

import android.os.Looper
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.common.LogFormatter
import com.dorvinia.lizhifm.lzlogan.config.LogzConfig
import com.dorvinia.lizhifm.lzlogan.interfaces.LogInterceptor
import com.dorvinia.lizhifm.lzlogan.tree.ChunkedLogcatPrinter
import com.dorvinia.lizhifm.lzlogan.tree.CompositePrinter
import com.dorvinia.lizhifm.lzlogan.tree.FileSavePrinter
import com.dorvinia.lizhifm.lzlogan.tree.ITree
import com.dorvinia.lizhifm.lzlogan.tree.Printer
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Constructor arguments are copied into private fields; maxFileCount is stored as methodCount,
 * which logFormatted checks when deciding how to merge arguments into the message.
 */
@Suppress("UNUSED", "MemberVisibilityCanBePrivate")
class Logger constructor(
        mode: Int,
        maxFileCount: Int,
        level: Int,
        enabled: Boolean,
        stackOffset: Int,
        interceptor: LogInterceptor?,
        interceptors: LinkedList<LogInterceptor>?) {

    /**
     * Used by flushLogs; it passes no single interceptor and no instance interceptor list, so only
     * LogzConfig.logInterceptors can apply to replayed entries.
     */
    private constructor(config: LogzConfig) : this(
            mode = config.mode,
            maxFileCount = config.maxFileCount,
            level = config.level,
            enabled = config.enabled, stackOffset = config.stackOffset,
            interceptor = null, interceptors = null)

    /**
     * Shared by all Logger instances. The synchronized lazies create each printer at most once,
     * and the composite reuses those same two objects, so a mode-0 logger and a debug-mode logger
     * write through one ChunkedLogcatPrinter.
     */
    companion object {
        private val debugTreeLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ChunkedLogcatPrinter()
        }
        private val fileTreeLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FileSavePrinter()
        }
        private val forestLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CompositePrinter(debugTreeLazy.value, fileTreeLazy.value)
        }
        // One worker thread serves every Logger, so entries from all threads are formatted and
        // printed one at a time, in the order they were submitted.
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    private val methodCount = maxFileCount
    private val logLevel = level
    private val enabled = enabled
    private val stackOffset = stackOffset
    private val interceptor = interceptor
    private val interceptors = interceptors
    /**
     * Read once per Logger. In debug mode the composite printer is used whatever the mode, and
     * filterAndPrint skips the level check.
     */
    private val debugMode = Logz.isDebugEnabled()
    private val printer: Printer = if (debugMode) {
        forestLazy.value
    } else {
        // 0: debug tree, 1: file, 2: both; anything else falls back to the file
        when (mode) {
            0 -> debugTreeLazy.value
            1 -> fileTreeLazy.value
            2 -> forestLazy.value
            else -> fileTreeLazy.value
        }
    }


    /**
     * Captures the creating thread's id, name and main-thread status and a timestamp once, at
     * construction. Every log call from the same Builder reuses them, so a Builder kept and used
     * later still reports its creation time and thread.
     */
    open class Builder : ITree {

        private var loggerTag: String? = null
        private var methodCount: Int? = null
        private val startTime = System.currentTimeMillis()
        private val threadId: Long
        private val threadName: String
        private val inMainThread: Boolean
        private var interceptor: LogInterceptor? = null
        private var interceptors: LinkedList<LogInterceptor>? = null

        init {
            Thread.currentThread().run {
                threadId = id
                threadName = name
            }
            // Compares the main looper's thread id with the id captured above; the result is fixed
            // for the Builder's lifetime.
            inMainThread = (Looper.getMainLooper().thread.id == threadId)
        }

        /**
         * Each call reads the current Logz config and makes a new Logger, so config changes apply
         * from the next log call; a null methodCount falls back to the config's maxFileCount.
         */
        fun build() = Logz.getConfig().run {
            Logger(mode,
                    methodCount ?: maxFileCount,
                    level,
                    enabled,
                    stackOffset,
                    interceptor,
                    interceptors)
        }

        protected fun isMainThread(): Boolean {
            return inMainThread
        }

        protected fun getCurrentTag(): String? {
            return loggerTag
        }

        protected fun getStartTime(): Long {
            return startTime
        }

        protected fun getThreadId(): Long {
            return threadId
        }

        protected fun getThreadName(): String {
            return threadName
        }

        /**
         * Returns this Builder for chaining. A null tag is replaced by "EMPTY_TAG" at log time, so
         * filterAndPrint does not drop the entry.
         */
        fun setTag(tag: String?): Builder {
            return apply {
                this.loggerTag = tag
            }
        }

        /**
         * All three overrides follow the same path: build a Logger, then hand it the captured
         * thread data and tag; the formatting and printing happen later on the executor thread.
         */
        override fun log(level: Int, msg: String, args: Array<out Any?>) {
            build().logFormatted(
                    level = level,
                    msg = msg,
                    args = args,
                    time = startTime,
                    inMainThread = inMainThread,
                    threadId = threadId,
                    threadName = threadName,
                    tag = loggerTag ?: "EMPTY_TAG"
            )
        }

        override fun log(level: Int, t: Throwable?, msg: String?, args: Array<out Any?>) {
            build().logThrowable(
                    level = level,
                    throwable = t,
                    msg = msg,
                    args = args,
                    time = startTime,
                    inMainThread = inMainThread,
                    threadId = threadId,
                    threadName = threadName,
                    tag = loggerTag ?: "EMPTY_TAG"
            )
        }

        override fun log(level: Int, any: Any?) {
            build().logObject(
                    level = level,
                    any = any,
                    time = startTime,
                    inMainThread = inMainThread,
                    threadId = threadId,
                    threadName = threadName,
                    tag = loggerTag ?: "EMPTY_TAG"
            )
        }

    }


    /**
     * Instead of building a Logger, each call is stored as an UnInitLog in the list shared by all
     * instances, with the tag kept as given (possibly null) until flushLogs replays it.
     */
    class UnInitBuilder: Builder() {

        override fun log(level: Int, msg: String, args: Array<out Any?>) {
            try {
                // The write lock makes each add exclusive against other adds and against a flush
                // holding the read lock; LinkedList itself has no synchronization.
                writeLockLazy.value.lock()
                logListLazy.value.add(
                        UnInitLog(tag = getCurrentTag(),
                                time = getStartTime(),
                                threadId = getThreadId(),
                                threadName = getThreadName(),
                                inMainThread = isMainThread(),
                                level = level,
                                msg = msg,
                                args = args
                        )
                )
            } finally {
                writeLockLazy.value.unlock()
            }
        }

        /**
         * With a null throwable the entry carries only msg and args, so flushLogs replays it
         * through logFormatted rather than logThrowable.
         */
        override fun log(level: Int, t: Throwable?, msg: String?, args: Array<out Any?>) {
            try {
                writeLockLazy.value.lock()
                logListLazy.value.add(
                        UnInitLog(tag = getCurrentTag(),
                                time = getStartTime(),
                                threadId = getThreadId(),
                                threadName = getThreadName(),
                                inMainThread = isMainThread(),
                                level = level,
                                msg = msg,
                                args = args,
                                throwable = t
                        )
                )
            } finally {
                writeLockLazy.value.unlock()
            }
        }

        override fun log(level: Int, any: Any?) {
            try {
                writeLockLazy.value.lock()
                // msg is null here, so an entry whose object is also null matches neither the
                // throwable nor the object branch in flushLogs; it goes to logFormatted with a
                // null message and prints nothing.
                logListLazy.value.add(
                        UnInitLog(tag = getCurrentTag(),
                                time = getStartTime(),
                                threadId = getThreadId(),
                                threadName = getThreadName(),
                                inMainThread = isMainThread(),
                                level = level,
                                msg = null,
                                any = any
                        )
                )
            } finally {
                writeLockLazy.value.unlock()
            }
        }

        /**
         * Snapshot of one buffered call; flushLogs picks the replay path from which of throwable
         * and any are set. args defaults to empty, so object entries pass no format arguments.
         */
        data class UnInitLog(
                val tag: String?,
                val time: Long,
                val threadId: Long,
                val threadName: String,
                val inMainThread: Boolean,
                val level: Int,
                val msg: String?,
                val args: Array<out Any?> = arrayOf(),
                val throwable: Throwable? = null,
                val any: Any? = null
        )

        @Suppress("UNUSED")
        companion object {
            /**
             * Companion state shared by every UnInitBuilder, so calls from any thread collect in a
             * single queue in call order.
             */
            private val rwLockLazy = lazy(
                    mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantReadWriteLock() }
            private val readLockLazy = lazy(
                    mode = LazyThreadSafetyMode.SYNCHRONIZED) { rwLockLazy.value.readLock() }
            private val writeLockLazy = lazy(
                    mode = LazyThreadSafetyMode.SYNCHRONIZED) { rwLockLazy.value.writeLock() }
            private val logListLazy = lazy(
                    mode = LazyThreadSafetyMode.SYNCHRONIZED) { LinkedList<UnInitLog>() }

            /**
             * Replays buffered entries in insertion order and then empties the list. Each replay
             * only submits work to the executor, so printing happens later on the logger thread
             * with the entry's original time and thread data.
             */
            fun flushLogs() {
                // Checks emptiness before taking any lock, so an empty queue costs no locking.
                if (logListLazy.value.isEmpty())
                    return
                try {
                    readLockLazy.value.lock()
                    for (unInitLog in logListLazy.value) {
                        if (unInitLog != null) {
                            with(unInitLog) {
                                // Each replayed entry uses a Logger from a fresh default
                                // LogzConfig rather than Logz.config. A null tag becomes
                                // "EMPTY_TAG", as in Builder, so filterAndPrint keeps the entry.
                                val tag = unInitLog.tag ?: "EMPTY_TAG"
                                Logger(LogzConfig.Builder().build()).run {
                                    // Example: an entry from log(level, t, msg, args) with a
                                    // non-null t goes to logThrowable; one from log(level, any)
                                    // with a non-null any goes to logObject; all others go to
                                    // logFormatted.
                                    when {
                                        throwable != null -> logThrowable(
                                                level = level,
                                                throwable = throwable,
                                                msg = msg,
                                                args = args,
                                                time = time,
                                                inMainThread = inMainThread,
                                                threadId = threadId,
                                                threadName = threadName,
                                                tag = tag
                                        )
                                        any != null -> logObject(
                                                level = level,
                                                any = any,
                                                time = time,
                                                inMainThread = inMainThread,
                                                threadId = threadId,
                                                threadName = threadName,
                                                tag = tag
                                        )
                                        else -> logFormatted(
                                                level = level,
                                                msg = msg,
                                                args = args,
                                                time = time,
                                                inMainThread = inMainThread,
                                                threadId = threadId,
                                                threadName = threadName,
                                                tag = tag
                                        )
                                    }
                                }
                            }
                        } else {
                            return
                        }
                    }
                    logListLazy.value.clear()
                } finally {
                    readLockLazy.value.unlock()
                }
            }

        }

    }


    /**
     * The object is formatted on the executor thread, not the caller's; stackOffset is passed to
     * LogFormatter.formatObject as the stack trace index.
     */
    fun logObject(
            level: Int,
            any: Any?,
            time: Long,
            inMainThread: Boolean,
            threadId: Long,
            threadName: String,
            tag: String?) {
        executor.execute {
            filterAndPrint(
                    level = level,
                    time = time,
                    inMainThread = inMainThread,
                    threadId = threadId,
                    threadName = threadName,
                    tag = tag,
                    msg = LogFormatter.formatObject(
                            object_ = any,
                            stackTraceIndex = stackOffset
                    )
            )
        }
    }

    /**
     * Merging the arguments into msg is deferred to the executor thread. With no args, msg passes
     * through unchanged; a null msg produces nothing.
     */
    fun logFormatted(
            level: Int,
            msg: String?,
            args: Array<out Any?>,
            time: Long,
            inMainThread: Boolean,
            threadId: Long,
            threadName: String,
            tag: String?) {
        executor.execute {
            val msgWrapper: String?
            if (msg != null && args.isNotEmpty()) {
                // a method count of 10 appends the arguments instead of formatting them
                if (methodCount == 10) {
                    val msgBuilder = StringBuilder(msg)
                    for (any in args) {
                        msgBuilder.append(" ").append(any)
                    }
                    msgWrapper = msgBuilder.toString()
                } else {
                    // Example: msg "id %d" with args [5] gives "id 5". With args ["x"],
                    // String.format throws and the text becomes "id %d x", the same space-joined
                    // form used for a method count of 10.
                    msgWrapper = try {
                        String.format(msg, *args)
                    } catch (e: Exception) {
                        val msgBuilder = StringBuilder(msg)
                        for (any in args) {
                            msgBuilder.append(" ").append(any)
                        }
                        msgBuilder.toString()
                    }
                }
            } else {
                msgWrapper = msg
            }
            if (msgWrapper != null) {
                filterAndPrint(
                        level = level,
                        time = time,
                        inMainThread = inMainThread,
                        threadId = threadId,
                        threadName = threadName,
                        tag = tag,
                        msg = msgWrapper
                )
            }
        }
    }

    /**
     * The throwable, the message and a copy of args are combined by LogFormatter.formatThrowable
     * on the executor thread before filtering.
     */
    fun logThrowable(
            level: Int,
            throwable: Throwable?,
            msg: String?,
            args: Array<out Any?>,
            time: Long,
            inMainThread: Boolean,
            threadId: Long,
            threadName: String,
            tag: String?) {
        executor.execute {
            filterAndPrint(
                    level = level,
                    time = time,
                    inMainThread = inMainThread,
                    threadId = threadId,
                    threadName = threadName,
                    tag = tag,
                    msg = LogFormatter.formatThrowable(
                            throwable = throwable,
                            msg = msg,
                            args = args.copyOf()
                    )
            )
        }
    }

    /**
     * Runs on the executor thread. It is the single gate all three log paths pass through before
     * reaching the printer.
     */
    private fun filterAndPrint(
            level: Int,
            time: Long,
            inMainThread: Boolean,
            threadId: Long,
            threadName: String,
            tag: String?,
            msg: String?) {
        // Example: outside debug mode with logLevel 4, a level-3 entry is dropped and a level-5
        // entry passes; in debug mode every level passes as long as enabled is true.
        if (tag == null || msg == null || !enabled ||
                (!debugMode && logLevel > level)) {
            return
        }
        val msgWrapper = when {
            // A single interceptor given to the constructor replaces the whole chain; neither
            // LogzConfig.logInterceptors nor the instance list run.
            interceptor != null -> interceptor.intercept(tag, msg)
            else -> {
                var interceptors: List<LogInterceptor> = LogzConfig.logInterceptors
                var result: String? = msg
                if ((this.interceptors?.isNotEmpty() == true ||
                                interceptors.isNotEmpty()
                        )) {
                    // Global interceptors run first, then the instance ones appended after them; +
                    // builds a new list, so the global list is not modified.
                    this.interceptors?.let { interceptors = interceptors + it }
                    if (interceptors.isNotEmpty()) {
                        for (interceptor in interceptors) {
                            // Once an interceptor returns null, the remaining ones are skipped and
                            // the entry is not printed.
                            if (result == null) {
                                continue
                            }
                            result = interceptor.intercept(tag, result)
                        }
                    }
                }
                result
            }
        }
        // Each line is printed as its own entry with the same level, time, thread and tag.
        // Example: "a\nb" gives two printLog calls, "a" then "b".
        msgWrapper?.split("\n")?.let {
            for (msg in it) {
                printer.printLog(
                        level = level,
                        time = time,
                        inMainThread = inMainThread,
                        threadId = threadId,
                        threadName = threadName,
                        tag = tag,
                        msg = msg
                )
            }
        }
    }

}
