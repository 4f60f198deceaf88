package com.zentezo.smartlife.lizhicar.ui.live

internal object LeaveRoomCallback : (Boolean) -> Unit {
    /**
     * The leave-room result is discarded, and nothing is logged or updated.
     */
    override fun invoke(p1: Boolean) {
    }
}
