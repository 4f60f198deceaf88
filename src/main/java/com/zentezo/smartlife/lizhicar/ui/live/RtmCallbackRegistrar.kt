/*
 * Attaches every RTM handler for one live id. Login success joins the channel and login failure is
 * ignored. Member joins and leaves both reload the anchor list, peer and channel messages share
 * one parser, and token expiry refreshes the token.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager

internal class RtmCallbackRegistrar(
    private val manager: LiZhiRtmManager,
    private val liveId: Long,
    private val viewModel: LiveViewModel
) : (LiZhiRtmManager.Callbacks) -> Unit {
    override fun invoke(callbacks: LiZhiRtmManager.Callbacks) {
        callbacks.onLoginSuccess(JoinRtmChannel(manager = manager, liveId = liveId))
        callbacks.onLoginFailure(RtmErrorIgnore)
        callbacks.onMemberLeft(RtmMemberLeftSync(viewModel))
        callbacks.onMemberJoined(RtmMemberJoinedSync(viewModel))
        callbacks.onPeerMessage(RtmPeerMessageHandler(viewModel))
        callbacks.onChannelMessage(RtmChannelMessageHandler(viewModel))
        callbacks.onTokenExpired(RtmTokenExpiredHandler(viewModel, liveId))
    }
}
