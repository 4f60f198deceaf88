/*
 * Uses elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock changes.
 * Calling stop without start gives the time since boot.
 */
package com.prilania.opensdk.utils;

import android.os.SystemClock;

/**
 * A stopwatch: stop() gives the milliseconds since start().
 */
public final class TimeTag {
    private long startTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long stop() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
