/*
 * Decides whether enough time has passed since the last recorded activity to check configuration
 * again on return to the foreground. The check never updates the stored time; only
 * setLastActiveTime does.
 */
package com.zentezo.component.cloudconfig.util;

public final class ForegroundTimer {
    private static long lastActiveTime = System.currentTimeMillis();

    private static final boolean checkOnForegroundSwitch(long j) {
        // 1800000 ms is 30 minutes, and the test is strict: with last 0, now 1800000 gives false
        // and 1800001 gives true.
        boolean z = j - ForegroundTimer.lastActiveTime > 1800000;
        if (z) {
            Logger2.log("触发前台切换配置检查");
        }
        return z;
    }

    public static final long getLastActiveTime() {
        return ForegroundTimer.lastActiveTime;
    }

    public static final boolean shouldCheckOnForeground(long j) {
        return checkOnForegroundSwitch(j);
    }

    public static final void setLastActiveTime(long j) {
        ForegroundTimer.lastActiveTime = j;
    }
}
