/*
 * Joins the RTM channel whose name is the live id written as a decimal string.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager

class JoinRtmChannel(
    private val manager: LiZhiRtmManager,
    private val liveId: Long
) : () -> Unit {
    override fun invoke() {
        manager.joinChannel(liveId.toString())
    }
}
