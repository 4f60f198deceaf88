/*
 * Forwards each log call to a Logz logger created for its tag, keeping the level and message.
 */
package com.dorvinia.lizhifm.lzlogan.task

import com.zentezo.component.basetool.common.Logger
import com.dorvinia.lizhifm.lzlogan.Logz

object LoggerAdapter: Logger {
    override fun log(level: Int, tag: String, message: String?) {
        Logz.createLogger(tag).log(level, message)
    }
}
