/*
 * Turns a logged object, or a message with arguments and a throwable, into the text that is
 * printed.
 */
package com.dorvinia.lizhifm.lzlogan.common

import android.util.Log

object LogFormatter {

    /**
     * A throwable gives its stack trace, an array its contents, anything else its toString().
     */
    fun formatObject(object_: Any?, stackTraceIndex: Int): String? {
        // Null in gives null out. contentDeepToString also prints nested arrays, e.g. arrayOf(1,
        // arrayOf(2)) gives [1, [2]]; primitive arrays such as IntArray are not Array<*> and take
        // the toString() branch.
        return when (object_) {
            null -> null
            is Throwable -> Log.getStackTraceString(object_)
            is Array<*> -> object_.contentDeepToString()
            else -> object_.toString()
        }
    }

    /**
     * The message (formatted with its args where it has any), then the stack trace on the next line.
     */
    fun formatThrowable(throwable: Throwable?, msg: String?, args: Array<out Any?>): String? {
        // Formats only when there are args, so a message holding a literal % with no args is kept
        // as it is; a bad format string falls back to the raw message.
        val text = if (msg != null && args.isNotEmpty()) {
            try {
                String.format(msg, *args)
            } catch (e: Exception) {
                msg
            }
        } else {
            msg
        }
        val trace = if (throwable != null) Log.getStackTraceString(throwable) else null
        // Either half may be missing: text alone, trace alone, both joined by a newline, or null
        // when there is neither.
        return when {
            text == null -> trace
            trace == null -> text
            else -> text + "\n" + trace
        }
    }
}
