/*
 * Stores a joined user's uid and elapsed value and forwards them to the manager's listener on
 * invoke, if present.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal class UserJoinedCallback(
    private val manager: LiZhiRtcManager,
    private val uid: Int,
    private val elapsed: Int
) : () -> Unit {

    override fun invoke() {
        manager.getListener()?.onUserJoined(uid, elapsed)
    }
}
