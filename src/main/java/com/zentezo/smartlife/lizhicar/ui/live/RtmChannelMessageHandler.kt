/*
 * Passes each channel message's text to dealChannelMessage and ignores the sending member, so all
 * senders are handled alike.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage

class RtmChannelMessageHandler(
    private val viewModel: LiveViewModel
) : (RtmMessage, RtmChannelMember) -> Unit {
    override fun invoke(
        message: RtmMessage,
        member: RtmChannelMember
    ) {
        viewModel.dealChannelMessage(message.text)
    }
}
