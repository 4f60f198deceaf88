/*
 * Manages audio focus through the car SDK's audio service and stops playback on car power and
 * work-mode events. Focus is requested and released on the SDK with fixed arguments, and the SDK's
 * focus callbacks are mapped to PLAY, STOP, PAUSE or DOWN_VOLUME for audioStatusListener, which is
 * internal so LXAudioFocusPlayCallback can forward PLAY. initCarEventObserver must run for car
 * events to arrive: it registers a connection observer, and the event observers are attached only
 * once the car service connects. Every stop goes through pausePlayback, which notifies STOP and
 * then releases focus on the main thread.
 */
package com.zentezo.smartlife.lizhicar.player.focus

import android.media.AudioManager
import com.prilania.opensdk.LiAutoOpenSDK
import com.prilania.opensdk.protocol.car.CarConnectionObserver
import com.prilania.opensdk.protocol.car.CarEventObserver
import com.prilania.opensdk.protocol.car.LiCarManager
import com.prilania.opensdk.protocol.media.LiAudioManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.receiver.KillAppReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 车机 SDK 音频焦点管理类
 */
class LXAudioFocus : IAudioFocus {

    private val tag = "LXAudioFocus"
    internal var audioStatusListener: IAudioFocus.OnAudioStatusChangeListener? = null

    private val audioManager: LiAudioManager = LiAutoOpenSDK.getInstance().getService(LiAudioManager::class.java) as LiAudioManager
    val carManager: LiCarManager = LiAutoOpenSDK.getInstance().getService(LiCarManager::class.java) as LiCarManager
    companion object {
        private var lxAudioFocus: LXAudioFocus? = null

        /**
         * Lazily creates one shared instance on the first call and returns it on later calls.
         */
        fun getInstance(): LXAudioFocus {
            if (lxAudioFocus == null) {
                lxAudioFocus = LXAudioFocus()
            }
            return lxAudioFocus!!
        }

        /**
         * 是否支持车机音频资源管理
         */
        fun isAudioSourceManagerAvailable(): Boolean {
            // Reports true when the class can be loaded; Class.forName throws when it is absent,
            // and that exception is caught, printed and turned into false.
            try {
                val clazz = Class.forName("android.media.AudioSourceManager");
                return clazz != null;
            } catch (e: Exception) {
                e.printStackTrace();
            }
            return false;
        }
    }


    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        onFocusChange(focusChange)
    }

    override fun abandonAudioFocusRequest() {
        audioManager.abandonAudioFocus(3, 0)
    }


    /**
     * 初始化车机事件
     */
    fun initCarEventObserver() {
        Logger2.info(tag,"initCarEventObserver")
        val lxCarEventObserver = object : CarEventObserver {
            override fun onGearShitChanged(gearShift: Int) {
                Logger2.info(tag,"onGearShitChanged,gearShift=$gearShift")

            }

            override fun onPowerStateChanged(preState: Int, currentState: Int) {
                // 按电源状态变化暂停播放，必要时将界面退到后台
                Logger2.info(tag,"onPowerStateChanged,pre=$preState,current=$currentState")
                // For example, 2 to 1 only pauses; 1 to 3, or any change ending in 5, also sends
                // the current activity to the background if one is still referenced; a change
                // ending in 2 only logs.
                if(preState==2 && currentState==1){
                    pausePlayback()
                }else if(preState==1 && currentState==3){
                    MainApplication.mCurrentActivity?.get()?.moveTaskToBack(true)
                    pausePlayback()
                }else if(currentState == 5){
                    MainApplication.mCurrentActivity?.get()?.moveTaskToBack(true)
                    pausePlayback()
                }else if(currentState == 2){
                    Logger2.debug(tag,"在COMMAND_TRY_AUTO_PLAY时处理唤醒播放")

                }
            }

            override fun onWorkModeStateChanged(oldMode: Int, newMode: Int) {
                Logger2.info(tag,"onWorkModeStateChanged,oldMode=$oldMode,newMode=$newMode")
                // Work modes 1 and 3 go further than a power change: playback stops and a kill
                // broadcast is sent.
                if (newMode == 1 || newMode == 3) {
                    pauseAndKillApp()
                }
            }
        }

        val observer = object : CarConnectionObserver {
            override fun onServiceConnected() {
                Logger2.info(tag, "onServiceConnected ->")
                // Observers are attached on each service connection, and both event types go to
                // the same observer object.
                carManager.registerCarEventObserver(0, lxCarEventObserver)
                // 工作模式事件（类型 1）交给同一个观察者
                carManager.registerCarEventObserver(1, lxCarEventObserver)
            }

            override fun onServiceDisconnected() {
                Logger2.info(tag, "onServiceDisconnected ->")
            }

        }
        carManager.registerConnectionObserver(observer)
    }

    override fun requestFocus(callback: ((Boolean) -> Unit)?) {
        val result = audioManager.requestAudioFocus(3, 0, focusChangeListener)
        // A result code of 0 counts as granted; unlike AndroidAudioFocus no focus state is kept,
        // so every call goes to the SDK.
        callback?.invoke(result.code == 0)
    }

    override fun setonAudioFocusChange(audioStatusChangeListener: IAudioFocus.OnAudioStatusChangeListener) {
        this.audioStatusListener = audioStatusChangeListener
    }

    /**
     * 暂停播放并kill进程
     */
    private fun pauseAndKillApp() {
        pausePlayback()
        // Pausing is launched asynchronously, so this broadcast can go out before the STOP
        // notification runs.
        KillAppReceiver.sendKillAppBroadcast()
    }

    private fun pausePlayback() {
        // Both steps run on the main thread whatever thread the car event arrived on, and the
        // listener hears STOP before focus is released.
        GlobalScope.launch(Dispatchers.Main) {
            audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.STOP)
            abandonAudioFocusRequest()
        }

    }


    private fun onFocusChange(focusChange: Int) {
        Logger2.info(tag,"focusChange = $focusChange")
        // Any other value is logged and ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // 获取播放器焦点   -重新播放
                // 继续播放
                Logger2.debug(tag,"继续播放")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PLAY)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // 长时间失去播放器焦点
                Logger2.info(tag,"长时间失去播放器焦点")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.STOP)
            }


            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Logger2.debug(tag,"暂时失去播放器焦点")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PAUSE)
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // 暂时失去播放器焦点，需要降低音量
                Logger2.info(tag,"降低音量")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.DOWN_VOLUME)
            }
        }

    }

}
