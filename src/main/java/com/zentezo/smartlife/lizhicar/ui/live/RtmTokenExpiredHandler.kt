package com.zentezo.smartlife.lizhicar.ui.live

class RtmTokenExpiredHandler(
    private val viewModel: LiveViewModel,
    private val liveId: Long
) : () -> Unit {
    /**
     * Expiry is reported as live status 2 for this live id. No token refresh happens here.
     */
    override fun invoke() {
        viewModel.updateLiveStatus(2, liveId)
    }
}
