/*
 * Extends the platform focus handling with power-mode rules from PowerModeManager: the mode
 * listener is registered when the object is built, and a mode of 1 sends PAUSE to the current
 * status listener. requestFocus answers false without asking the system while canPlay() is false.
 */
package com.zentezo.smartlife.lizhicar.player.focus

import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.powermode.PowerModeManager

/**
 * 电源模式变为 1 时暂停播放；不允许播放时拒绝焦点请求
 */
class WeiMaAudioFocus : AndroidAudioFocus() {
    private val tag2 = "WeiMaAudioFocus"

    init {
        registerPowerModeListener()
    }

    /**
     * 注册电源模式监听
     */
    private fun registerPowerModeListener() {
        Logger2.info(tag2, "setPowerModeChangerListener")
        PowerModeManager.setModeChangeListener { powerModeChangerListener ->
            Logger2.info(tag2, "powerModeChangerListener:$powerModeChangerListener")
            // If no status listener has been set yet when mode 1 arrives, the PAUSE is dropped.
            if (powerModeChangerListener == 1) {
                Logger2.info(tag2, "PAUSE $powerModeChangerListener")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PAUSE)
            }
        }
    }

    override fun requestFocus(callback: ((Boolean) -> Unit)?) {
        // focusState is left untouched here, so a later allowed request still goes through the
        // parent's held-focus check.
        if (!PowerModeManager.canPlay()) {
            Logger2.info(tag2, "requestFocus false")
            callback?.invoke(false)
            return
        }
        super.requestFocus(callback)
    }
}
