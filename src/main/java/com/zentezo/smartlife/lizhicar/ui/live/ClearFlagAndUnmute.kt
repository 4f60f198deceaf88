/*
 * Removes the live id's flag from LiveRoomCache and publishes an unmuted mic state.
 */
package com.zentezo.smartlife.lizhicar.ui.live

class ClearFlagAndUnmute(
    private val viewModel: LiveViewModel
) : (Long) -> Unit {
    override fun invoke(liveId: Long) {
        LiveRoomCache.flagMap.remove(liveId)
        viewModel.micMuteStateData.value = false
    }
}
