/*
 * Defines a logging sink, with a shared logger that starts as an in-memory buffer. Entries logged
 * before a real logger is assigned are queued in order. Assigning a logger sets it and then
 * replays every queued entry to it.
 */
package com.zentezo.component.basetool.common

import android.util.Log
import java.util.LinkedList

interface Logger {

    fun log(level: Int, tag: String, message: String?)

    companion object {
        // Buffers log entries until a real logger is set
        private class BufferLogger : Logger {
            override fun log(level: Int, tag: String, message: String?) {
                synchronized(logList) {
                    logList += Triple(level, tag, message)
                }
            }
        }

        private val logList by lazy { LinkedList<Triple<Int, String, String?>>() }

        private val bufferLogger = BufferLogger()

        var logger: Logger = bufferLogger
            set(value) {
                field = value
                // The replay runs under the same lock as the buffer's appends, so no entry is
                // added while the list is being walked.
                synchronized(logList) {
                    logList.forEach {
                        value.log(it.first, it.second, it.third)
                    }
                }
            }

    }

    fun log(level: Int, tag: String, message: String?, throwable: Throwable?) {
        // A null message becomes "", so the result is " \n " followed by the stack trace text.
        log(level, tag, "${message ?: ""} " + "\n" + " " + Log.getStackTraceString(throwable))
    }

}
