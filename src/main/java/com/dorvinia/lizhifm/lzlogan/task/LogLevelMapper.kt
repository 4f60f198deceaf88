/*
 * Maps android.util.Log priorities to one-letter codes; any other number comes back as its decimal
 * text, e.g. 9 gives "9".
 */
package com.dorvinia.lizhifm.lzlogan.task

import android.util.Log

object LogLevelMapper {
    fun toLevel(level: Int): String = when (level) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        Log.ASSERT -> "A"
        else -> level.toString()
    }
}
