/*
 * Marks Logz initialized, routes the base-tool Logger through LoggerAdapter, then flushes the logs
 * buffered by uninitialized loggers.
 */
package com.dorvinia.lizhifm.lzlogan

import com.zentezo.component.basetool.common.Logger
import com.dorvinia.lizhifm.lzlogan.base.Logger.UnInitBuilder
import com.dorvinia.lizhifm.lzlogan.task.LoggerAdapter

internal object LogzInitLambda1 : (() -> Unit) {

    override fun invoke() {
        Logz.initialized = true
        Logger.logger = LoggerAdapter
        UnInitBuilder.flushLogs()
    }
}
