/*
 * Observers read each VoiceCommand from voiceCommands, a MutableLiveData the implementation
 * exposes.
 */
package com.zentezo.smartlife.lizhicar.voice

import androidx.lifecycle.MutableLiveData

/**
 * 车机语音控制：把语音助手的指令转成 VoiceCommand
 */
interface IVoiceControl {
    val voiceCommands: MutableLiveData<VoiceCommand>

    fun initVoiceCtrl()
}
