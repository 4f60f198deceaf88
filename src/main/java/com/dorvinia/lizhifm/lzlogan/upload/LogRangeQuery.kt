/*
 * Selects log files by time and returns a map from each record's Uri to its path. Each path from
 * LoganFacade.getLogPaths is parsed to milliseconds, kept if inside a window, then expanded into
 * its records. A null path list makes the whole result null.
 */
package com.dorvinia.lizhifm.lzlogan.upload

import android.net.Uri
import app.logan.LoganFacade
import app.logan.util.DateParser
import com.zentezo.component.basetool.common.NetStateWatcher
import com.dorvinia.lizhifm.lzlogan.Logz

internal object LogRangeQuery {

    @JvmStatic
    fun isLogEnabled(): Boolean {
        return Logz.getUploadListener().isEnabled()
    }

    /**
     * 检查当前网络是否可用
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val isConnected = NetStateWatcher.isConnected()
        return isConnected
    }

    /**
     * 查询指定时间范围的日志文件
     */
    @JvmStatic
    fun queryLogFiles(startSeconds: Long, endSeconds: Long): Map<Uri, String>? {
        return LoganFacade.getLogPaths()?.map {
            DateParser.parseToMillis(it)
        }?.let { paths ->
            // 起始时间向前推一天（加 1 毫秒）
            val fromTime = startSeconds * 1000 - 24 * 60 * 60 * 1000 + 1
            val endTime = endSeconds * 1000
            val range = fromTime..endTime

            paths.filter {
                range.contains(it)
            }
        }?.let {
            it.map { path ->
                LoganFacade.getFileRecords(path)
            }.flatten()
        }?.run {
            // If two records share a Uri, associate keeps the path of the later one.
            return@run associate {
                it.uri to it.path
            }
        }
    }

    /**
     * 查询最近一天的日志文件
     */
    fun queryLastDayLogFiles(endMillis: Long): Map<Uri, String>? {
        // A day is subtracted, then both ends are divided by 1000. For example, 172,800,000
        // becomes queryLogFiles(86400, 172800).
        val fromTime = endMillis - 24 * 60 * 60 * 1000

        // With the one-day shift in queryLogFiles, 172,800,000 gives a window of 1..172,800,000
        // ms, which is two days less 1 ms.
        return queryLogFiles(fromTime / 1000, endMillis / 1000)
    }
}
