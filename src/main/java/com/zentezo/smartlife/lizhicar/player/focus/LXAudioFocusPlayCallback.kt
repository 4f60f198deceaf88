package com.zentezo.smartlife.lizhicar.player.focus

/**
 * 播放回调
 */
internal class LXAudioFocusPlayCallback(private val focus: LXAudioFocus) : (Boolean) -> Unit {

    /**
     * Forwards PLAY to the listener held by the wrapped focus once focus is granted.
     */
    override fun invoke(granted: Boolean) {
        if (granted) focus.audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PLAY)
    }

}
