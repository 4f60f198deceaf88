/*
 * Records analytics events, each an event id with either a map payload or a string payload. The
 * companion's buffer stores every event as a pair in one shared list. flushTo replays the list in
 * order to a real Statistic, choosing the overload from each payload's type.
 */
package com.zentezo.component.basetool.common

import java.util.LinkedList

internal interface Statistic {
    fun stat(eventId: String, data: Map<String, Any?>?)

    fun stat(eventId: String, data: String?)

    companion object {

        // Buffers events until they are flushed to a real statistic
        private class BufferStatistic : Statistic {
            override fun stat(eventId: String, data: Map<String, Any?>?) {
                synchronized(dataList) {
                    dataList += Pair(eventId, data)
                }
            }

            override fun stat(eventId: String, data: String?) {
                synchronized(dataList) {
                    dataList += Pair(eventId, data)
                }
            }
        }

        fun flushTo(value: Statistic) {
            synchronized(dataList) {
                dataList.forEach {
                    // A null payload goes to the Map overload. For example, ("open", null) becomes
                    // stat("open", null as Map?), and ("open", "x") goes to the String overload.
                    if (it.second == null || it.second is Map<*, *>) {
                        value.stat(it.first, it.second as? Map<String, Any?>)
                    } else if (it.second is String) {
                        value.stat(it.first, it.second as String)
                    }
                }
            }

        }

        // The same list serves as the lock for buffering and flushing, so appends wait while a
        // flush is running.
        private val dataList: LinkedList<Pair<String, Any?>> by lazy { LinkedList() }

        private val bufferStatistic = BufferStatistic()
    }
}
