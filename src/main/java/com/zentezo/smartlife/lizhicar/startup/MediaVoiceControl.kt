/*
 * Turns media-control requests from the IntelligenceApiManager SDK into VoiceCommand values posted
 * on voiceCommands, which the rest of the app observes. getInstance hands out one shared instance.
 * initVoiceCtrl passes three gates: the channel must support the API, an application context must
 * exist, and the SDK class must load at runtime. It then registers one callback object for this
 * package. Each callback either posts a command and returns handledResult, or returns
 * handledResult or unhandledResult without a command. The play-status query reads playback state
 * from the main view model.
 */
package com.zentezo.smartlife.lizhicar.startup

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.huawei.hmsauto.intelligence.appmanager.IntelligenceApiManager
import com.huawei.hmsauto.intelligence.appmanager.MediaPlayerCallback
import com.huawei.hmsauto.intelligence.utils.EventSourceType
import com.huawei.hmsauto.intelligence.utils.MediaInfo
import com.huawei.hmsauto.intelligence.utils.PlayStatusType
import com.huawei.hmsauto.intelligence.utils.TargetType
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.IVoiceControl
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The private constructor forces all access through getInstance.
 */
class MediaVoiceControl private constructor() : IVoiceControl {
    private val initialized: AtomicBoolean = AtomicBoolean()
    /**
     * Return codes given back to the SDK: handledResult for requests the app accepts,
     * unhandledResult for ones it declines.
     */
    private val handledResult = 1
    private var unhandledResult = 0

    @SuppressLint("StaticFieldLeak")
    companion object {

        private var instance: MediaVoiceControl? = null
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): MediaVoiceControl {
            if (null == instance)
                instance = MediaVoiceControl()
            return instance!!
        }
    }

    /**
     * 语音控制命令
     */
    override val voiceCommands: MutableLiveData<VoiceCommand> = MutableLiveData()


    /**
     * 引入华为HMS媒体SDK
     */
    override fun initVoiceCtrl() {
        if (initialized.get()) {
            return
        }

        // Channels without API support never touch the SDK.
        if (!ChannelManager.supportsIntelligenceApi()) {
            return
        }

        val appContext = MainApplication.getContext() ?: return

        // Probes for the SDK class first. If it is absent, the exception is logged and the method
        // returns before the direct SDK calls below, which would otherwise fail to link.
        try {
            Class.forName("com.huawei.hmsauto.intelligence.appmanager.IntelligenceApiManager")
        } catch (e: Exception) {
            Logger2.errorSelf(this, e)
            return
        }

        //声明注入，丰富华为华为语控
        IntelligenceApiManager.init(appContext)
        // Registered with this app's package name, so the SDK routes media requests for the
        // package to this callback.
        IntelligenceApiManager.getMediaPlayerManager()
            .registerMediaPlayerCallback(object : MediaPlayerCallback {
                override fun onChange(eventSourceType: EventSourceType?): Int {
                    // A change request is treated the same as "next", posting COMMAND.NEXT.
                    voiceCommands.value = VoiceCommand(COMMAND.NEXT)
                    return handledResult
                }

                // Acknowledged without posting any command.
                override fun onDownload(eventSourceType: EventSourceType?): Int {
                    return handledResult
                }

                // Example: onFavorite(true) posts COLLECT and onFavorite(false) posts
                // CANCEL_COLLECT.
                override fun onFavorite(bool: Boolean, eventSourceType: EventSourceType?): Int {
                    voiceCommands.value =
                        VoiceCommand(if (bool) COMMAND.COLLECT else COMMAND.CANCEL_COLLECT)
                    return handledResult
                }

                override fun onFollow(bool: Boolean, eventSourceType: EventSourceType?): Int {
                    voiceCommands.value =
                        VoiceCommand(if (bool) COMMAND.SUBSCRIBE else COMMAND.UNSUBSCRIBE)
                    return handledResult
                }

                // Full screen is mapped onto opening or closing the playing dialog.
                override fun onFullScreen(bool: Boolean, eventSourceType: EventSourceType?): Int {
                    voiceCommands.value =
                        VoiceCommand(if (bool) COMMAND.OPEN_PLAYING_DIALOG else COMMAND.CLOSE_PLAYING_DIALOG)
                    return handledResult
                }

                // No media info is supplied to the SDK.
                override fun onGetMediaInfo(eventSourceType: EventSourceType?): MediaInfo? {
                    return null
                }

                override fun onGetPlayingStatusInfo(eventSourceType: EventSourceType?): PlayStatusType {
                    // Null when either the view model or its value is missing.
                    val playState = MainApplication.mainViewModel?.playStatusChangeResult?.value
                    // 播放状态：7 对应播放中，2 对应停止
                    return when {
                        // A missing state and any code other than the two mapped ones both report
                        // UNAVAILABLE, so a state of 3 yields UNAVAILABLE.
                        playState == null -> PlayStatusType.UNAVAILABLE
                        playState == 7 -> PlayStatusType.PLAYING
                        playState == 2 -> PlayStatusType.STOP
                        else -> {
                            PlayStatusType.UNAVAILABLE
                        }
                    }
                }

                override fun onMediaCustomAction(action: String?, extras: String?): Int {
                    return handledResult
                }

                override fun onNext(targetType: TargetType?, eventSourceType: EventSourceType?): Int {
                    // LiveData.setValue must run on the main thread, so posting here depends on
                    // the SDK calling back on it.
                    voiceCommands.value = VoiceCommand(COMMAND.NEXT)
                    return handledResult
                }

                override fun onPause(targetType: TargetType?, eventSourceType: EventSourceType?): Int {
                    voiceCommands.value = VoiceCommand(COMMAND.PAUSE)
                    return handledResult
                }

                override fun onPlay(targetType: TargetType?, eventSourceType: EventSourceType?): Int {
                    voiceCommands.value = VoiceCommand(COMMAND.PLAY)
                    return handledResult
                }

                override fun onPlayMode(bool: Int, eventSourceType: EventSourceType?): Int {
                    // Shows an unsupported-play-mode message and declines the request.
                    showIfNotNull("不支持切换播放模式")
                    return unhandledResult
                }

                override fun onPlayPause(eventSourceType: EventSourceType?): Int {
                    voiceCommands.value = VoiceCommand(COMMAND.PLAY_PAUSE)
                    return handledResult
                }

                override fun onPlayWithContent(map: MutableMap<String, String>?): Int {
                    // Content playback requests are always declined.
                    return unhandledResult
                }

                override fun onPrevious(targetType: TargetType?, eventSourceType: EventSourceType?): Int {
                    voiceCommands.value = VoiceCommand(COMMAND.PREVIOUS)
                    return handledResult
                }

                override fun onSeek(position: Int, op: Int, eventSourceType: EventSourceType?): Int {
                    // The target position travels as the command's argument.
                    val command = VoiceCommand(COMMAND.SEEK_TO, position)
                    voiceCommands.value = command
                    return handledResult
                }
            }, appContext.packageName)
    }

}
