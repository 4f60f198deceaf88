/*
 * Formats and parses times for display. Timestamps go through SimpleDateFormat with Locale.CHINA,
 * "m:ss" strings become seconds or milliseconds, and counts of seconds or milliseconds become
 * zero-padded mm:ss. isSameDay supports the smart and publish formats by comparing yyyy-MM-dd
 * strings in the default time zone. The parse and format helpers log bad input and return a zero
 * value instead of throwing.
 */
package com.zentezo.smartlife.lizhicar.utils

import android.annotation.SuppressLint
import com.zentezo.smartlife.lizhicar.ext.Logger2
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    fun formatDate(stamp: Long, format: String): String {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        return sdf.format(Date(stamp))
    }

    /**
     * Always shows the end time: "14:05" when both fall on the same day, otherwise "12/27 14:05".
     */
    fun formatSmartTime(startTimestamp: Long, endTimestamp: Long): String {
        return if (isSameDay(startTimestamp, endTimestamp)) {
            // 同一天显示时间
            formatDate(endTimestamp, "HH:mm")
        } else {
            // 不同天显示日期+时间
            formatDate(endTimestamp, "MM/dd HH:mm")
        }
    }

    /**
     * "3:25" splits at index 1 into 3 and 25, giving "205"; with no colon, substring(0, -1) throws
     * and the result is "0".
     */
    fun parseMinutesToSeconds(time: String): String {
        return try {
            val split = time.indexOf(":")
            val minutes = time.substring(0, split).toInt()
            val seconds = time.substring(split + 1).toInt()
            "${minutes * 60 + seconds}"
        } catch (e: Exception) {
            Logger2.errorSelf(this, "getLongFromTime,e=${e.message},time=${time}")
            "0"
        }
    }

    /**
     * Same split as parseMinutesToSeconds, scaled to milliseconds: "3:25" gives 205000.
     */
    fun parseMinutesToMillis(time: String): Int {
        return try {
            val split = time.indexOf(":")
            val minutes = time.substring(0, split).toInt()
            val seconds = time.substring(split + 1).toInt()
            ((minutes * 60) + seconds) * 1000
        } catch (e: Exception) {
            Logger2.errorSelf(this, "getLongFromTime,e=${e.message},time=${time}")
            0
        }
    }

    /**
     * "205" gives 3 minutes and 25 seconds, so "03:25"; minutes are not capped, so "6000" gives
     * "100:00".
     */
    fun formatSecondsAsTime(time: String): String {
        return try {
            val secondsInt = time.toInt()
            val minutes = secondsInt / 60
            val seconds = secondsInt % 60
            val decimalFormat = DecimalFormat("00")
            "${decimalFormat.format(minutes)}:${decimalFormat.format(seconds)}"
        } catch (e: Exception) {
            Logger2.errorSelf(this, "getLongFromTime,e=${e.message},time=${time}")
            "00:00"
        }
    }

    /**
     * input: 毫秒
     * */
    fun formatMillisAsTime(input: Int): String {
        return try {
            // Integer division drops the remainder, so 205999 gives 205 seconds and "03:25".
            val secondsInt = input / 1000
            val minutes = secondsInt / 60
            val seconds = secondsInt % 60
            val decimalFormat = DecimalFormat("00")
            "${decimalFormat.format(minutes)}:${decimalFormat.format(seconds)}"
        } catch (e: Exception) {
            Logger2.errorSelf(this, "getLongFromTime,e=${e.message},time=${input}")
            "00:00"
        }
    }

    /**
     * timeStr is an epoch in milliseconds; whole elapsed days are counted, so 30 hours ago gives
     * "1天前" and anything under 24 hours gives "今天", even across midnight; a non-number gives "".
     */
    fun formatDaysAgo(timeStr: String): String {
        return try {
            val diffDays =
                System.currentTimeMillis().minus(timeStr.toLong()).div(24* 60* 60* 1000)
            if (diffDays == 0L) "今天" else diffDays.toString() + "天前"
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 发布时间: 今天14:01  or 12/27 10:00
     * */
    fun formatPublishTime(timestamp: Long): String {
        // The comparison uses the default second argument, so "today" means the current date, as
        // in "今天14:01".
        return if (isSameDay(timestamp)) {
            // 同一天显示今天 14：01
            "${"今天"}${formatDate(timestamp, "HH:mm")}"
        } else {
            // 不同天显示12/27 10:00
            formatDate(timestamp, "MM/dd HH:mm")
        }
    }


    @SuppressLint("SimpleDateFormat")
    fun isSameDay(milestone: Long, compareId: Long = System.currentTimeMillis()): Boolean {
        // 将毫秒时间戳转换为Date对象
        val milestoneDate = Date(milestone)
        val compareDate = Date(compareId)

        // 设置SimpleDateFormat对象，用于将Date对象格式化为yyyy-MM-dd格式
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        // Compares calendar dates rather than a 24-hour window: 23:59 and 00:01 of the next day
        // count as different days.
        return sdf.format(milestoneDate) == sdf.format(compareDate)
    }

}
