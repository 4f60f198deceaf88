/*
 * Immutable upload settings, created only through Builder since the constructor is private.
 */
package com.dorvinia.lizhifm.rds.config

/**
 * Where events go: the upload host, the folders for the open and the cut files, the AES key and
 * iv (16 characters each; none means plain text), whether sent files are deleted, and how often
 * the open file is cut.
 */
class RDSConfig private constructor(
    val host: String?,
    val cachePath: String?,
    val path: String?,
    val encryptKey16: String?,
    val encryptIv16: String?,
    val deleteAfterUpload: Boolean?,
    val sliceUploadInterval: Long
) {
    class Builder {
        private var host: String? = null

        fun setHost(host: String?): Builder = apply { this.host = host }

        /**
         * Only host is configurable; deleteAfterUpload is true and the slice interval is 5 * 60 *
         * 1000 = 300000, five minutes in milliseconds.
         */
        fun build(): RDSConfig = RDSConfig(host, null, null, null, null, true, 5 * 60 * 1000L)
    }
}
