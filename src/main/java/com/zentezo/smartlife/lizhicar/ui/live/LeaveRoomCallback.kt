/*
 * Result callback that accepts the flag and performs no action.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object LeaveRoomCallback : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {}
}
