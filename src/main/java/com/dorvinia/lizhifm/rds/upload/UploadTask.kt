/*
 * Wraps one cut RDSFile for upload; instances come only from createTask.
 */
package com.dorvinia.lizhifm.rds.upload

import com.dorvinia.lizhifm.rds.writer.RDSFile

class UploadTask private constructor(val file: RDSFile) {
    companion object {
        @JvmStatic
        fun createTask(file: RDSFile): UploadTask = UploadTask(file)
    }
}
