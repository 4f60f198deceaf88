/*
 * Lazily created singleton that picks a voice-control backend from the channel signature and
 * initialises it. getVoiceCommands returns null until init has picked a backend.
 */
package com.zentezo.smartlife.lizhicar.voice

import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.startup.MediaVoiceControl

/**
 * 语音控制管理类
 */
class VoiceControlManager {
    private var voiceControl: IVoiceControl? = null
    fun getVoiceCommands() = voiceControl?.voiceCommands
    private constructor() {}

    companion object {
        val sInstance: VoiceControlManager by lazy { VoiceControlManager() }
    }

    fun init() {
        Logger2.infoSelf(this, "当前渠道是" + ChannelManager.getChannelSignature())
        // Unknown channels leave voiceControl null, so nothing is initialised and no commands
        // arrive.
        voiceControl = when (ChannelManager.getChannelSignature()) {
            "geely" -> GeelyVoiceControl()
            "hw_harmony" ->  MediaVoiceControl.getInstance()
            else -> null
        }
        voiceControl?.initVoiceCtrl()
    }
}
