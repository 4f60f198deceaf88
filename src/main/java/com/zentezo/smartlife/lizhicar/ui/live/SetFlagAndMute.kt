/*
 * Marks the live id true in LiveRoomCache and publishes a muted mic state.
 */
package com.zentezo.smartlife.lizhicar.ui.live

class SetFlagAndMute(
    private val viewModel: LiveViewModel
) : (Long) -> Unit {
    override fun invoke(liveId: Long) {
        LiveRoomCache.flagMap[liveId] = true
        viewModel.micMuteStateData.value = true
    }
}
