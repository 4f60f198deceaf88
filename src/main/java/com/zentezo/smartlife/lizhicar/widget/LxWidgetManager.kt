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

    fun setContext(context: Context) {
        this.context = context
    }

    fun clearContext() {
        context = null
    }

    fun notifyPlayState(playState: Int) {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        intent.putExtra("WIDGET_PLAY_STATE", playState)
        // Before setContext or after clearContext the broadcast is skipped with no error.
        context?.sendBroadcast(intent)
    }

    /**
     * 更新电台
     */
    fun updateProgram(metaDataTransfer: MetaDataTransfer?) {
        // A null transfer or program name still overwrites the cached subtitle before the state-3
        // broadcast.
        PlayerStateCache.setSubtitle(metaDataTransfer?.programName ?: "")
        notifyPlayState(3)
    }
}
