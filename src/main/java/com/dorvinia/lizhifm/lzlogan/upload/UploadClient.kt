/*
 * A small HttpURLConnection wrapper for log uploads: post sends JSON, postFile sends a whole file
 * as raw bytes and get fetches a body, all through send. post and postFile log an IOException and
 * turn it into null or false, while get lets it reach the caller.
 */
package com.dorvinia.lizhifm.lzlogan.upload

import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.upload.model.UploadParam
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal object UploadClient {

    /**
     * Posts the JSON body; the response body, or null when the request fails.
     */
    fun post(param: UploadParam): ByteArray? {
        return try {
            send(param.url, "application/json", param.paramJson.toByteArray())
        } catch (e: IOException) {
            Logz.createLogger("LoganTask").e(e.toString())
            null
        }
    }

    /**
     * Posts a log file as it is; true when the server took it.
     */
    fun postFile(url: String, file: File): Boolean {
        return try {
            // The whole file is read into memory first; a non-2xx reply makes send return null,
            // which is reported as false.
            send(url, "application/octet-stream", file.readBytes()) != null
        } catch (e: IOException) {
            Logz.createLogger("LoganTask").e(e.toString())
            false
        }
    }

    @Throws(IOException::class)
    fun get(url: String): ByteArray? = send(url, null, null)

    private fun send(url: String, contentType: String?, body: ByteArray?): ByteArray? {
        // The cast needs an http or https url; finally disconnects on every path, including the
        // early null return.
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // 15 s to connect and 15 s for each read, so a stalled server fails the call instead
            // of holding the task thread.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            // Without a body the default GET is used, so get sends no Content-Type and no output.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            // Integer division keeps the status class: 204 / 100 = 2 passes, while 304 and 404
            // give 3 and 4 and return null.
            if (connection.responseCode / 100 != 2) {
                return null
            }
            // An empty 2xx body gives an empty array, not null, so postFile still counts the file
            // as sent.
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}
