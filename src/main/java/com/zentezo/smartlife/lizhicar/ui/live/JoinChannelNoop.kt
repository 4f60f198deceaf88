/*
 * Accepts a live id and does nothing, serving as an empty callback.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object JoinChannelNoop : (Long) -> Unit {
    override fun invoke(liveId: Long) {}
}
