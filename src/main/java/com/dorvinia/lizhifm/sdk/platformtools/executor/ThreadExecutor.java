/*
 * Each constant owns its own scheduled pool, made when the enum is first used: IO has four threads
 * and BACKGROUND has one, so BACKGROUND jobs run one at a time.
 */
package com.dorvinia.lizhifm.sdk.platformtools.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shared worker threads: IO for disk and network work, BACKGROUND for delayed jobs.
 */
public enum ThreadExecutor {
    IO(4),
    BACKGROUND(1);

    private final ScheduledExecutorService executor;

    ThreadExecutor(int threads) {
        executor = Executors.newScheduledThreadPool(threads);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The delay counts in milliseconds from this call. Neither pool is shut down by this enum.
     */
    public void schedule(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
