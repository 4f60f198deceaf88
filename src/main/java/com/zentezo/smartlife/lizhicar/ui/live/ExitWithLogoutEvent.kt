/*
 * Asks the live view model to exit, handing it PostLogoutEvent as the result callback; nothing
 * happens without a view model.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object ExitWithLogoutEvent : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveRoomFragment.getLiveViewModel()?.requestExitLive(result = PostLogoutEvent)
    }
}
