/*
 * Posts a cut file's whole content as text/plain and reports to onUploadCallback; the host is read
 * from RDSEnvConfig on each call, which blocks until the answer or a timeout.
 */
package com.dorvinia.lizhifm.rds.upload

import com.dorvinia.lizhifm.rds.delegate.RDSAgentDelegate
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts a cut event file to <host>/rds/upload, on the calling (RDS) thread.
 */
class RDSSender {

    var onUploadCallback: OnUploadCallback? = null

    fun upload(task: UploadTask?) {
        if (task == null) {
            return
        }
        val host = RDSAgentDelegate.instance.rdsEnvConfig.host
        try {
            val connection = URL("$host/rds/upload").openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "text/plain")
            connection.outputStream.use { it.write(task.file.file.readBytes()) }
            val code = connection.responseCode
            connection.disconnect()
            // Any 2xx counts as success (204 / 100 = 2); 302 or 500 fail as "http 302" or "http
            // 500".
            if (code / 100 == 2) {
                onUploadCallback?.onSuccess(task)
            } else {
                onUploadCallback?.onFailure(task, "http $code")
            }
        } catch (e: Exception) {
            // Connection and file errors also fail, with the exception text.
            onUploadCallback?.onFailure(task, e.toString())
        }
    }
}
