/*
 * Pauses or resumes the live stream as audio focus changes. On focus-restore channels, each change
 * only restores RTM and RTC focus. Otherwise state 1 means gain and any other value loss; loss
 * posts a pause one second later, and a gain before then cancels it, so brief focus blips never
 * mute.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.live.rtc.DoreRtcManager

internal class AudioFocusListener(
    private val callbacks: DoreRtcManager.Callbacks,
    private val viewModel: LiveViewModel
) : (Int) -> Unit {
    /**
     * Kept as one instance so removeCallbacks can cancel an already posted pause.
     */
    private val pauseRunnable = Runnable {
        viewModel.isPauseLive = true
        viewModel.muteAll2(true)
    }

    override fun invoke(focusState: Int) {
        Logger2.infoSelf(callbacks, "音频焦点改变：${focusState}")
        if (ChannelManager.isFocusRestoreChannel()){
            viewModel.restoreRtmFocus()
            viewModel.restoreRtcFocus()
        }else{
            if (focusState == 1) {
                // 音频焦点获得
                viewModel.mainHandler.removeCallbacks(pauseRunnable)
                // The pending pause is already cancelled, but a muted mic keeps isPauseLive and
                // mute unchanged.
                if (viewModel.isMicMuted) {
                    Logger2.warnSelf(callbacks, "mSlience,ignore muteAll(false)")
                    return
                }
                viewModel.isPauseLive = false
                viewModel.muteAll2(false)
                Logger2.infoSelf(callbacks, "直播恢复")
            } else {
                // 音频焦点失去
                Logger2.infoSelf(callbacks, "直播暂停")
                viewModel.mainHandler.removeCallbacks(pauseRunnable)
                viewModel.mainHandler.postDelayed(pauseRunnable, 1000)
            }
        }

    }
}
