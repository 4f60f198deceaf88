/*
 * Captures one remote audio state change, made of uid, state, reason and elapsed, and forwards all
 * four unchanged to the manager's listener when invoked, if one exists.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal class RemoteAudioStateChangedCallback(
    private val manager: LiZhiRtcManager,
    private val uid: Int,
    private val state: Int,
    private val reason: Int,
    private val elapsed: Int
) : () -> Unit {

    override fun invoke() {
        manager.getListener()?.onRemoteAudioStateChanged(uid, state, reason, elapsed)
    }
}
