/*
 * Chooses one audio-focus implementation the first time this object is used, based on the channel
 * checks, and keeps it for the life of the process. Focus requests go to that implementation, and
 * it reports the granted result back as a Boolean. Each focus change it reports is forwarded to
 * audioStatusCallback.
 */
package com.zentezo.smartlife.lizhicar.player

import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.player.focus.AndroidAudioFocus
import com.zentezo.smartlife.lizhicar.player.focus.IAudioFocus
import com.zentezo.smartlife.lizhicar.player.focus.LXAudioFocus
import com.zentezo.smartlife.lizhicar.player.focus.WeiMaAudioFocus

/**
 * 请求音频焦点 做一层抽象 把 platform与微马区分
 */
object AudioFocusManager {
    /**
     * The Lixiang implementation is used only when its audio source manager is available.
     * Otherwise the choice falls through to the Weima check and then to AndroidAudioFocus.
     */
    private var audioFocus: IAudioFocus? = when {
        ChannelManager.isLixiang() && LXAudioFocus.isAudioSourceManagerAvailable() -> LXAudioFocus.getInstance()
        ChannelManager.isWeima() -> WeiMaAudioFocus()
        else -> AndroidAudioFocus()
    }

    init {
        audioFocus?.setonAudioFocusChange(object : IAudioFocus.OnAudioStatusChangeListener {
            override fun onAudioFocusChange(focusChange: IAudioFocus.AudioStatus) {
                // The callback is read when each event arrives, so callers may assign it at any
                // time. Events that arrive while it is null are dropped.
                audioStatusCallback?.invoke(focusChange)
            }
        })
    }

    fun requestFocus(callback: ((Boolean) -> Unit)?) {
        audioFocus?.requestFocus { callback?.invoke(it) }
    }

    // 音频焦点状态变化回调
    var audioStatusCallback: ((audioStatus: IAudioFocus.AudioStatus) -> Unit)? = null
}
