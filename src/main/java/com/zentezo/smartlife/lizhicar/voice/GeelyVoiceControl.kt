/*
 * On the Geely channel, gets the vendor vision-control API and initialises it asynchronously. When
 * the init callback reports success, it reads the command phrases from a string-array resource and
 * declares them with a listener. That listener maps recognised phrases to VoiceCommand values
 * posted into voiceCommands. Any failure along the way is logged and leaves no commands declared.
 */
package com.zentezo.smartlife.lizhicar.voice

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ecarx.sdk.vrcontrol.common.IResponse
import com.ecarx.sdk.vrcontrol.vision.VisionIntentListener
import com.ecarx.sdk.vrcontrol.vision.VrVisionCtrlAPI
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lzbk.car.R
import java.util.concurrent.atomic.AtomicBoolean

class GeelyVoiceControl : IVoiceControl {
    private val application: Application? = MainApplication.getContext()
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    private var vrApi: VrVisionCtrlAPI? = null
    private var intentListener: VisionIntentListener? = null
    override val voiceCommands = MutableLiveData<VoiceCommand>()

    /** 取消已声明的语音控制指令 */
    private val cancelVisionCtrl: () -> Unit = {
        vrApi?.cancelVisionCtrlCapabilityDeclaration(intentListener)
    }

    override fun initVoiceCtrl() {
        // Runs at most once, and only when the channel is Geely.
        if (initialized.get() || !ChannelManager.isGeely()) return
        // The flag is set before the API is fetched, so a failed attempt is not retried.
        initialized.compareAndSet(false, true)
        try {
            vrApi = VrVisionCtrlAPI.get(application)
        } catch (e: NoClassDefFoundError) {
            Logger2.errorSelf(this, "系统非吉利")
        }
        vrApi?.init(application) {
            onInitResult(it)
        }
    }

    private fun onInitResult(isSuccess: Boolean) {
        val desc = if (isSuccess) {
            "成功"
        } else {
            "失败"
        }
        Logger2.infoSelf(this, "初始化吉利openApi状态$desc")
        if (isSuccess) {
            declareCommands()
        }
    }

    private fun declareCommands() {
        val cmdArray = application?.resources?.getStringArray(R.array.command_voice_control_geely)
        val commands = cmdArray?.toList()
        Logger2.infoSelf(this, "所有命令" + commands)
        intentListener = object : VisionIntentListener {
            override fun handleVisionResult(intent: String?, response: IResponse?) {
                Logger2.infoSelf(this, "语音控制回调指令" + intent)
                // Only these four phrases produce a command. Other intents are logged and dropped.
                when (intent) {
                    "播放" -> voiceCommands.value = (VoiceCommand(COMMAND.PLAY))
                    "暂停" -> voiceCommands.value = (VoiceCommand(COMMAND.PAUSE))
                    "上一首" -> voiceCommands.value = (VoiceCommand(COMMAND.PREVIOUS))
                    "下一首" -> voiceCommands.value = (VoiceCommand(COMMAND.NEXT))
                }
            }
        }
        vrApi?.declareVisionCtrlCapability(intentListener, commands)
    }
}
