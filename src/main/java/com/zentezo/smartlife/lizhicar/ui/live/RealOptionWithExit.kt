package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Requests live exit and passes RealOptionCallback as its result, chaining requestRealOption onto
 * the exit's callback.
 */
internal object RealOptionWithExit : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveRoomFragment.getLiveViewModel()?.requestExitLive(result = RealOptionCallback)
    }
}
