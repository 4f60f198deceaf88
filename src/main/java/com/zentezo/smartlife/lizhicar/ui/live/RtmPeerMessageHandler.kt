/*
 * Parses a peer message's text like a channel message, ignoring the sender's peer id.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import io.agora.rtm.RtmMessage

class RtmPeerMessageHandler(
    private val viewModel: LiveViewModel
) : (RtmMessage, String) -> Unit {
    override fun invoke(msg: RtmMessage, peerId: String) {
        viewModel.dealChannelMessage(msg.text)
    }
}
