/*
 * On each foreground event, runs the action when either ForegroundTimer's check or the interval
 * check passes, then records that time as the last active time.
 */
package com.zentezo.component.cloudconfig.util

internal class ForegroundRefreshAction(
    private val timeToRefresh: TimeToRefreshCheck,
    private val action: () -> Unit
) : () -> Unit {

    override fun invoke() {
        val currentTimeMills = System.currentTimeMillis()
        if (ForegroundTimer.shouldCheckOnForeground(currentTimeMills) || timeToRefresh(currentTimeMills)) {
            action.invoke()
            ForegroundTimer.setLastActiveTime(currentTimeMills)
        }
    }

}
