/*
 * Refetches the anchor list whenever a member joins, ignoring which member it was.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import io.agora.rtm.RtmChannelMember

class RtmMemberJoinedSync(
    private val viewModel: LiveViewModel
) : (RtmChannelMember) -> Unit {
    override fun invoke(member: RtmChannelMember) {
        viewModel.requestAnchorList()
    }
}
