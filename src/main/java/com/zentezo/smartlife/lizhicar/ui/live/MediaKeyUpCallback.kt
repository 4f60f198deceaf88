/*
 * Ignores the Boolean it receives and always passes null to the key-up handler.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object MediaKeyUpCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        LiveRoomFragment.handleMediaKeyUp(null)
    }
}
