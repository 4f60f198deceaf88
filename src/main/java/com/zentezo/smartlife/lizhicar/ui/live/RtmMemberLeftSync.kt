/*
 * Refetches the anchor list whenever a member leaves, ignoring which member it was.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import io.agora.rtm.RtmChannelMember

class RtmMemberLeftSync(
    private val viewModel: LiveViewModel
) : (RtmChannelMember) -> Unit {
    override fun invoke(member: RtmChannelMember) {
        viewModel.requestAnchorList()
    }
}
