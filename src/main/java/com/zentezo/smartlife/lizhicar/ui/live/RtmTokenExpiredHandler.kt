package com.zentezo.smartlife.lizhicar.ui.live

class RtmTokenExpiredHandler(
    private val viewModel: LiveViewModel,
    private val liveId: Long
) : () -> Unit {
    /**
     * Expiry asks the server for a new token (role 2) for this live id and renews the RTM login with it.
     */
    override fun invoke() {
        viewModel.refreshAgoraToken(2, liveId)
    }
}
