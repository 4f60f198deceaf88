/*
 * Supplies the executor that writes log lines; each call makes a new one, so order holds only
 * among tasks given to the same executor.
 */
package com.dorvinia.lizhifm.lzlogan.tree

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LoganUtils {
    /**
     * One thread, so lines reach the file in the order they were printed.
     */
    fun createExecutors(): ExecutorService = Executors.newSingleThreadExecutor()
}
