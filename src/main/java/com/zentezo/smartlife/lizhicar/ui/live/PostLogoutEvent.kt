package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.event.LiveEventBus

/**
 * Whatever flag it receives, posts true to the EVENT_LOGOUT channel of LiveEventBus so that
 * observers of that channel are told of a logout.
 */
internal object PostLogoutEvent : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        LiveEventBus.get().with("EVENT_LOGOUT").postValue(true)
    }
}
