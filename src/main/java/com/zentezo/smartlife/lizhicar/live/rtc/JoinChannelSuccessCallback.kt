/*
 * Stores the channel, uid and elapsed value of a successful join and hands them to the manager's
 * listener on invoke, skipping it when none is set.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal class JoinChannelSuccessCallback(
    private val manager: LiZhiRtcManager,
    private val channel: String,
    private val uid: Int,
    private val elapsed: Int
) : () -> Unit {

    override fun invoke() {
        manager.getListener()?.onJoinChannelSuccess(channel, uid, elapsed)
    }
}
