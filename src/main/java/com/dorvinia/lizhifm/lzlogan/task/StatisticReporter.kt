/*
 * Passes events on to the held Statistic; while that is null, reportEvent does nothing.
 */
package com.dorvinia.lizhifm.lzlogan.task

import com.zentezo.component.basetool.common.Statistic

object StatisticReporter {
    private var statistic: Statistic? = null

    @JvmStatic
    fun reportEvent(eventId: String, map: Map<String, Any?>?) {
        statistic?.stat(eventId, map)
    }
}
