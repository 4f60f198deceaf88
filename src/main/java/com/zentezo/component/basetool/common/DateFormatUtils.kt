/*
 * Builds a new SimpleDateFormat on each call, in the device's default time zone. Locale.US keeps
 * the digits ASCII, so the result looks like "1970-01-01_00-00-00".
 */
package com.zentezo.component.basetool.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtils {

    /**
     * Formats a time in milliseconds as "yyyy-MM-dd_HH-mm-ss", usable inside a file or key name.
     */
    @JvmStatic
    fun format2(timeMillis: Long): String {
        return SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date(timeMillis))
    }
}
