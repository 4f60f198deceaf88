/*
 * Requests and releases audio focus through the platform AudioManager, using the AudioFocusRequest
 * API on Android O and later and the listener-based calls below it. Request results and the
 * system's focus callbacks both write focusState, which requestFocus reads to skip a request while
 * focus is held. Focus changes are turned into PLAY, STOP, PAUSE or DOWN_VOLUME for the single
 * listener set through setonAudioFocusChange, which subclasses can read through the public getter.
 */
package com.zentezo.smartlife.lizhicar.player.focus

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.player.AudioFocusManager

/**
 * 安卓原生焦点管理
 */
open class AndroidAudioFocus : IAudioFocus {


    private val tag: String = "AndroidAudioFocus"
    private var audioManager: AudioManager? = MainApplication.getContext()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Holds the last raw value from either a request result or a focus callback; -1 means nothing
     * has happened yet, so the first requestFocus never takes the early return.
     */
    private var focusState = -1  //当前焦点状态
    private var focusRequest: AudioFocusRequest? = null
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        onFocusChange(focusChange)
    }
    var audioStatusListener: IAudioFocus.OnAudioStatusChangeListener? = null
        private set


    /**
     * Builds the request once and caches it, so abandoning on O and later passes the same object
     * that was used to request focus; below O it returns null and the listener overloads are used
     * instead.
     */
    private fun buildFocusRequest(): AudioFocusRequest? {
        if (null != focusRequest) {
            return focusRequest
        }
        focusRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain lets the request return AUDIOFOCUS_REQUEST_DELAYED, with the real gain
            // arriving later through onFocusChange; pausing when ducked makes the system send the
            // CAN_DUCK change here instead of lowering the volume itself.
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(buildAudioAttributes())
                .setAcceptsDelayedFocusGain(true)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(getFocusChangeListener()).build()
        } else {
            return null
        }
        return focusRequest
    }


    /**
     * 获取焦点变化监听
     */
    private fun getFocusChangeListener(): AudioManager.OnAudioFocusChangeListener {
        return focusChangeListener
    }

    private fun onFocusChange(focusChange: Int) {
        Logger2.info(tag, "当前播放器状态" + focusChange)
        this.focusState = focusChange
        // Values outside these four cases are only stored in focusState and not forwarded.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // 获取播放器焦点
                Logger2.info(tag, "获取播放器焦点")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PLAY)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // 长时间失去播放器焦点
                Logger2.info(tag, "长时间失去播放器焦点")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.STOP)
            }


            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Logger2.info(tag, "暂时失去播放器焦点")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.PAUSE)
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // 暂时失去播放器焦点，需要降低音量
                Logger2.info(tag, "降低音量")
                audioStatusListener?.onAudioFocusChange(IAudioFocus.AudioStatus.DOWN_VOLUME)
            }
        }

    }

    /**
     * 构造AudioAttributes.
     *
     * @return AudioAttributes.
     */
    private fun buildAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

    }

    override fun abandonAudioFocusRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager?.abandonAudioFocusRequest(buildFocusRequest()!!)
        } else {
            audioManager?.abandonAudioFocus(getFocusChangeListener())
        }
        // The audioManager reference is dropped as well, so on this instance any later request
        // that passes the early return gets -1 from the null-safe call and reports false.
        AudioFocusManager.audioStatusCallback = null
        audioManager = null
        Logger2.info(tag, "取消播放器焦点")

    }


    override fun requestFocus(callback: ((Boolean) -> Unit)?) {
        Logger2.info(tag, "请求获取播放器焦点,focusChange=$focusState")
        //已获取焦点时不再请求焦点
        if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
            Logger2.infoSelf(this, "had focus,ignore")
            callback?.invoke(true)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The result is compared with AUDIOFOCUS_GAIN, which has the same value 1 as
            // AUDIOFOCUS_REQUEST_GRANTED; a delayed request returns 2, reports false and leaves
            // focusState at 2 until the GAIN callback sets it to 1.
            val state = audioManager?.requestAudioFocus(buildFocusRequest()!!) ?: -1
            callback?.invoke(state == AudioManager.AUDIOFOCUS_GAIN)
            focusState = state
        } else {
            val state = audioManager?.requestAudioFocus(getFocusChangeListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    ?: -1
            callback?.invoke(state == AudioManager.AUDIOFOCUS_GAIN)
            focusState = state
        }

    }

    override fun setonAudioFocusChange(audioStatusChangeListener: IAudioFocus.OnAudioStatusChangeListener) {
        this.audioStatusListener = audioStatusChangeListener
    }


}
