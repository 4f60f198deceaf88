/*
 * Asks the live view model to exit with ExitWithLogoutEvent as callback, which itself requests
 * exit again with PostLogoutEvent as its callback.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object RequestAnchorLeave : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveRoomFragment.getLiveViewModel()?.requestExitLive(ExitWithLogoutEvent)
    }
}
