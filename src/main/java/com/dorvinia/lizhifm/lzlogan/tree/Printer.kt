/*
 * Output contract receiving each line with its level, timestamp, thread identity, tag and message
 * as separate values.
 */
package com.dorvinia.lizhifm.lzlogan.tree

interface Printer {
    fun printLog(
        level: Int,
        time: Long,
        inMainThread: Boolean,
        threadId: Long,
        threadName: String,
        tag: String,
        msg: String
    )
}
