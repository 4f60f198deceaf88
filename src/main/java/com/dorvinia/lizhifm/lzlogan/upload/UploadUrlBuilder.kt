/*
 * Builds GET-style URLs for the log upload, sync report, command check and third-party upload
 * endpoints. Each one appends device, app and user query parameters to a path under baseUrl. An
 * empty appId is sent as "0". Every builder except buildCheckCmdUrl also appends debug=1 or
 * debug=0, based on Logz.isDebugEnabled. When a builder catches an exception, it logs it through
 * Logz.error and returns an empty string, so callers get "" instead of an error.
 */
package com.dorvinia.lizhifm.lzlogan.upload

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.task.DeviceInfo
import com.dorvinia.lizhifm.lzlogan.task.FileMd5
import java.io.File
import java.io.IOException

internal object UploadUrlBuilder {

    // 默认值
    var baseUrl = "https://log-upload.example"

    /**
     * 获取日志文件上传地址
     */
    private fun getUploadUrl(): String {
        return "$baseUrl/log_upload"
    }

    /**
     * 获取日志命令检查地址
     */
    private fun getCheckCmdUrl(): String {
        return "$baseUrl/check_log_cmd"
    }

    /**
     * 获取日志同步地址
     */
    private fun getSyncReportUrl(): String {
        return "$baseUrl/log_sync_report"
    }

    fun buildUploadUrl(context: Context, contentUri: Uri?, tag: String?): String {
        try {
            // The md5 parameter comes from FileMd5.md5 for contentUri. An IOException anywhere in
            // this block leads to the empty-string return.
            val uploadUrl = String.format(
                "%s?deviceId=%s&phoneModel=%s&appVer=%s&systemVer=%s&platform=android&appId=%s&md5=%s&userId=%s&bizId=%s",
                getUploadUrl(),
                Logz.getDeviceId(),
                DeviceInfo.phoneModel(),
                DeviceInfo.appVersion(context),
                Build.VERSION.RELEASE,
                if (TextUtils.isEmpty(Logz.appId)) "0" else Logz.appId,
                FileMd5.md5(context, contentUri),
                Logz.getUserId(),
                Logz.bizId
            )
            return if (Logz.isDebugEnabled()) {
                "$uploadUrl&debug=1"
            } else {
                "$uploadUrl&debug=0"
            }
        } catch (e: IOException) {
            Logz.error(e.toString())
            return ""
        }
    }

    fun buildSyncReportUrl(): String {
        try {
            // Uses the same fields as the upload URL minus md5, and takes the app version from
            // Logz.appContext instead of a passed context.
            val syncReportUrl = String.format(
                "%s?deviceId=%s&phoneModel=%s&appVer=%s&systemVer=%s&platform=android&appId=%s&userId=%s&bizId=%s",
                getSyncReportUrl(),
                Logz.getDeviceId(),
                DeviceInfo.phoneModel(),
                DeviceInfo.appVersion(Logz.appContext),
                Build.VERSION.RELEASE,
                if (TextUtils.isEmpty(Logz.appId)) "0" else Logz.appId,
                Logz.getUserId(),
                Logz.bizId
            )
            return if (Logz.isDebugEnabled()) {
                "$syncReportUrl&debug=1"
            } else {
                "$syncReportUrl&debug=0"
            }
        } catch (e: IOException) {
            Logz.error(e.toString())
            return ""
        }
    }

    fun buildCheckCmdUrl(now: Long): String {
        try {
            // No debug flag is added here, and style is fixed at "1". The timestamp is the now
            // value as a decimal string, so 1500 becomes "1500". This builder catches any
            // Exception, not only IOException.
            return String.format(
                "%s?deviceId=%s&userId=%s&platform=android&appId=%s&appVer=%s&timestamp=%s&bizId=%s&style=%s",
                getCheckCmdUrl(),
                Logz.getDeviceId(),
                Logz.getUserId(),
                if (TextUtils.isEmpty(Logz.appId)) "0" else Logz.appId,
                DeviceInfo.appVersion(Logz.appContext),
                now.toString(),
                Logz.bizId,
                "1"
            )
        } catch (e: Exception) {
            Logz.error(e.toString())
            return ""
        }
    }

    fun buildThirdUploadUrl(logFile: File, tag: String): String {
        try {
            // Adds the file's name, the caller's tag and the md5 of logFile itself. The path comes
            // from getThirdUploadUrl.
            val uploadUrl = String.format(
                "%s?deviceId=%s&name=%s&userId=%s&tag=%s&appVer=%s&systemVer=%s&platform=android&appId=%s&md5=%s&bizId=%s",
                getThirdUploadUrl(),
                Logz.getDeviceId(),
                logFile.getName(),
                Logz.getUserId(),
                tag,
                DeviceInfo.appVersion(Logz.appContext),
                Build.VERSION.RELEASE,
                if (TextUtils.isEmpty(Logz.appId)) "0" else Logz.appId,
                FileMd5.md5(logFile),
                Logz.bizId
            )
            return if (Logz.isDebugEnabled()) {
                "$uploadUrl&debug=1"
            } else {
                "$uploadUrl&debug=0"
            }
        } catch (e: IOException) {
            Logz.error(e.toString())
            return ""
        }
    }

    /**
     * 获取第三方上传地址
     */
    private fun getThirdUploadUrl(): String {
        return "$baseUrl/log_third_upload"
    }
}
