package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Same effect as RealOptionAction: requests the real option on the live view model when one
 * exists, ignoring the flag.
 */
internal object RealOptionCallback : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveRoomFragment.getLiveViewModel()?.requestRealOption()
    }
}
