/*
 * Holds log-file settings produced by Builder, which passes its fields in order to the private
 * constructor; enabled, maxFileSize and fileName are exposed as read-only properties.
 */
package com.dorvinia.lizhifm.lzlogan.config

class LogFileConfig private constructor(
    logDir: String?, keepDays: Long,
    maxCount: Long, retentionDays: Long,
    threadCount: Int,
    cacheSize: Int,
    enabled: Boolean,
    maxFileSize: Long,
    fileName: String?) {

    val enabled: Boolean = enabled
    val maxFileSize: Long = maxFileSize
    val fileName: String? = fileName


    class Builder {
        private var logDir: String? = null

        private var keepDays: Long = 7
        private var maxCount: Long = 10
        private var retentionDays: Long = 50
        private var threadCount = 10
        /**
         * 2 MiB: 1024 * 1024 * 2 = 2,097,152.
         */
        private var cacheSize = 1024 * 1024 * 2

        private var enabled = true
        /**
         * 20 MiB: 1024 * 1024 * 20 = 20,971,520. The L suffix makes the value a Long to match the
         * constructor parameter.
         */
        private var maxFileSize = 1024 * 1024 * 20L
        private var fileName: String? = null


        fun build() = LogFileConfig(
            logDir,
            keepDays,
            maxCount,
            retentionDays,
            threadCount,
            cacheSize,
            enabled,
            maxFileSize,
            fileName
        )
    }


}
