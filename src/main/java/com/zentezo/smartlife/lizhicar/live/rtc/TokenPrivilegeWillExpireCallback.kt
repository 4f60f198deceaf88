/*
 * Keeps the token passed in and gives it to the manager's listener on invoke, or does nothing
 * without one.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal class TokenPrivilegeWillExpireCallback(
    private val manager: LiZhiRtcManager,
    private val token: String
) : () -> Unit {

    override fun invoke() {
        manager.getListener()?.onTokenPrivilegeWillExpire(token)
    }
}
