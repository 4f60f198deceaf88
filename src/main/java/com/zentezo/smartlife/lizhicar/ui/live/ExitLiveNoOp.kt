/*
 * Ignores its flag and requests live exit with a do-nothing completion callback, skipped when no
 * view model exists.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object ExitLiveNoOp : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveRoomFragment.getLiveViewModel()?.requestExitLive(result = NoOpCallback)
    }
}
