/*
 * Writes a message to logcat. Messages shorter than 2048 characters go out in one call; longer
 * ones are split into consecutive pieces of at most 2048 characters, each printed with the same
 * level and tag.
 */
package com.dorvinia.lizhifm.lzlogan.tree

import android.util.Log

class ChunkedLogcatPrinter : Printer {
    /**
     * Logs are chunked to 2048 characters at a time.
     */
    private val maxChunkSize = 2048
    override fun printLog(
        level: Int,
        time: Long,
        main: Boolean,
        threadId: Long,
        threadName: String,
        tag: String,
        msg: String
    ) {
        if (msg.length < maxChunkSize) {
            Log.println(level, tag, msg)
            return
        }

        val messageLength = msg.length
        var i = 0

        // Example: a 5000-character message prints as characters 0–2048, 2048–4096 and 4096–5000.
        while (i < messageLength) {
            var end = i + maxChunkSize
            if (end > messageLength) {
                end = messageLength
            }

            val chunk = msg.substring(i, end)

            Log.println(level, tag, chunk)
            i = end
        }
    }
}
