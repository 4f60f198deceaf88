/*
 * Returns true when more than the interval has passed since ForegroundTimer's last active time,
 * and false when the interval is null; with interval 60000, last 1000 and now 62000, 61000 > 60000
 * gives true.
 */
package com.zentezo.component.cloudconfig.util

internal class TimeToRefreshCheck(private val checkInternal: () -> Long?) : (Long) -> Boolean {
    override fun invoke(currentMillis: Long): Boolean {
        val internal = checkInternal()
        if (internal != null) {
            val refresh = currentMillis - ForegroundTimer.getLastActiveTime() > internal
            if (refresh) {
                Logger2.log("触发超时配置检查")
            }
            return refresh
        }
        return false
    }
}
