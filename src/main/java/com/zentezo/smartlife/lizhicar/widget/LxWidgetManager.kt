/*
 * Keeps one lazily created shared instance that holds the widget's program name and a context set
 * by the caller, and sends widget update broadcasts that carry a play state. updateProgram stores
 * the name before it broadcasts, so the provider reads the new one. With no context set, or after
 * clearContext, nothing is sent.
 */
package com.zentezo.smartlife.lizhicar.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import com.zentezo.smartlife.lizhicar.cache.PlayerStateCache

class LxWidgetManager {
    companion object {
        val instance: LxWidgetManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            LxWidgetManager()
        }
    }

    private var context: Context? = null

    /** 桌面微件显示的节目名 */
    var programName = ""
        private set

    fun setContext(context: Context) {
        this.context = context
    }

    fun clearContext() {
        context = null
    }

    fun notifyPlayState(playState: Int) {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        intent.putExtra("WIDGET_PLAY_STATE", playState)
        // An implicit broadcast no longer reaches a manifest receiver from API 26 on.
        context?.let { intent.setPackage(it.packageName) }
        context?.sendBroadcast(intent)
    }

    /**
     * 更新电台
     */
    fun updateProgram(metaDataTransfer: MetaDataTransfer?) {
        PlayerStateCache.setSubtitle(metaDataTransfer?.programName ?: "")
        programName = metaDataTransfer?.programName ?: ""
        // 3 equals PlaybackStateCompat.STATE_PLAYING, so the widget shows its playing label.
        notifyPlayState(3)
    }
}
