/*
 * Reports the app going to the background, using the voice id given at construction, else the
 * cached default voice's id, else a fixed fallback id string.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.reporter.MainEventReporter
import java.lang.ref.WeakReference

/**
 * 申明周期观察者
 */
class BackOrFrontObserver(private val voiceId: String?) : LifecycleObserver {
    private val voiceIdRef = WeakReference(voiceId)

    /**
     * 切换到后台上报
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun reportRcdContentBackground() {
        val currentVoiceId =
            voiceIdRef.get() ?: PreOptionCache.loadDefaultVoice()?.voiceId
        Logger2.infoSelf(
            this,
            "app on background report voiceId is${currentVoiceId}"
        )
        // Whichever source supplies the id, a non-null string is always passed, so the report is
        // sent even when no voice is known.
        MainEventReporter.reportSwitchToBackground(currentVoiceId ?: "5173256005425696774")
    }
}
