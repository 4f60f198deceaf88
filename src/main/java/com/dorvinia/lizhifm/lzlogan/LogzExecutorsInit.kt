/*
 * A function object that makes a new single-thread executor each time it is invoked, so tasks sent
 * to one executor run one after another.
 */
package com.dorvinia.lizhifm.lzlogan

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Creates the one worker thread that runs Logz's upload checks.
 */
internal object LogzExecutorsInit : (() -> ExecutorService) {
    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor()
}
