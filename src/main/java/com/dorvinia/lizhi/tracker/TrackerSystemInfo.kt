/*
 * Supplies tracking code with the device's standard time zone offset and the installed app's
 * version code, both as strings.
 */
package com.dorvinia.lizhi.tracker

import android.content.Context
import android.os.Build
import com.dorvinia.lizhifm.lzlogan.Logz
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

object TrackerSystemInfo {

  /**
   * Uses the raw offset, so daylight saving is ignored, and integer division drops minutes:
   * 28800000 ms gives "GMT+8", 19800000 ms gives "GMT+5".
   */
  fun getGmtOffset(): String {
    val tz: TimeZone = TimeZone.getDefault()
    val rawOffset = tz.rawOffset
    val sign = if (rawOffset > 0) '+' else '-'
    return "GMT%c%d".format(Locale.ENGLISH, sign, abs(rawOffset) / (60 * 60 * 1000))
  }

  /**
   * Reads longVersionCode from API 28 on and versionCode before that; any failure is logged and
   * yields "0".
   */
  fun getAppVersionCode(context: Context): String {
    return try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode.toString()
      } else {
        packageInfo.versionCode.toString()
      }
    } catch (e: Exception) {
      Logz.errorThrowable(e);
      "0"
    }
  }
}
