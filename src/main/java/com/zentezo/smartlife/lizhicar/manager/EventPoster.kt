/*
 * Posts app-wide events on LiveEventBus under fixed string keys, and observers of each key receive
 * the posted value.
 */
package com.zentezo.smartlife.lizhicar.manager

import com.zentezo.smartlife.lizhicar.event.LiveEventBus

object EventPoster {

    /**
     * 触发按键back
     */
    fun postKeyPlayBack() {
        LiveEventBus.get().with("EVENT_KEY_PLAY_BACK").postValue("")
    }

    /**
     * 触发网络错误
     */
    fun postNetworkError(tag: String = "default") {
        // Observers receive the tag, or "default" when the caller passes none.
        LiveEventBus.get().with("EVENT_NETWORK_ERROR").postValue(tag)
    }

}
