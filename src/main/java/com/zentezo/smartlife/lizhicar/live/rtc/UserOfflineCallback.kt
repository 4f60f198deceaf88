/*
 * Stores an offline user's uid and reason and passes them to the manager's listener on invoke, if
 * present.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal class UserOfflineCallback(
    private val manager: LiZhiRtcManager,
    private val uid: Int,
    private val reason: Int
) : () -> Unit {

    override fun invoke() {
        manager.getListener()?.onUserOffline(uid, reason)
    }
}
