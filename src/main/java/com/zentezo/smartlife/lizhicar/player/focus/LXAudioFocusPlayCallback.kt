package com.zentezo.smartlife.lizhicar.player.focus

/**
 * 播放回调
 */
internal class LXAudioFocusPlayCallback(private val focus: LXAudioFocus) : (Boolean) -> Unit {

    /**
     * Forwards PLAY to the listener held by the wrapped focus.
     */
    override fun invoke(granted: Boolean) {
        focus.audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PLAY)
    }

}
