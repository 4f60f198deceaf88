/*
 * Captures a connection state change and its reason, then forwards both to the manager's listener
 * when invoked, if one is set.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal class ConnectionStateChangedCallback(
    private val manager: LiZhiRtcManager,
    private val state: Int,
    private val reason: Int
) : () -> Unit {

    override fun invoke() {
        manager.getListener()?.onConnectionStateChanged(state, reason)
    }
}
