/*
 * Holds a single replaceable RTC event handler. getListener returns null until one is set, and
 * again after setListener(null).
 */
package com.zentezo.smartlife.lizhicar.live.rtc

import io.agora.rtc.IRtcEngineEventHandler

/**
 * Holds the listener that the event runnables of this package (UserJoinedCallback, ...) forward to.
 */
internal class LiZhiRtcManager {

    private var listener: IRtcEngineEventHandler? = null

    fun getListener(): IRtcEngineEventHandler? = listener

    fun setListener(listener: IRtcEngineEventHandler?) {
        this.listener = listener
    }
}
