/*
 * Receives start, success and failure of each log upload, tagged with an upload type and file
 * name; the two defaults let every upload through unless an implementation overrides them.
 */
package com.dorvinia.lizhifm.lzlogan.upload.callback

interface ILogzUploadListener {

    fun onLogUploadSuccess(uploadType: Int, logFileName: String, description: String)

    fun onLogUploadStart(uploadType: Int, logFileName: String, description: String)

    fun onLogUploadFailure(uploadType: Int, logFileName: String, description: String, exceptionMsg: String)

    /**
     * Whether log upload runs at all.
     */
    fun isEnabled(): Boolean = true

    /**
     * Whether the user allows the logs to leave the device.
     */
    val isUploadAllowed: Boolean
        get() = true
}
