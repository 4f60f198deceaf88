package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Ignores its flag and calls requestRealOption on the live view model, skipping when none exists.
 */
internal object RealOptionAction : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveRoomFragment.getLiveViewModel()?.requestRealOption()
    }
}
