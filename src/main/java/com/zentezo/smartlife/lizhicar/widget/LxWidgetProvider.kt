/*
 * Redraws every placed instance of this widget when an update broadcast arrives. The title comes
 * from the shared LxWidgetManager name and the state label from the broadcast's play state; the
 * other widget actions are only logged.
 */
package com.zentezo.smartlife.lizhicar.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.RemoteViews
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lzbk.car.R

class LxWidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        Logger2.debugSelf(this, "onReceive() action = ${intent?.action}")
        when (intent?.action) {
            AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
            }

            AppWidgetManager.ACTION_APPWIDGET_DISABLED -> {
            }

            AppWidgetManager.ACTION_APPWIDGET_ENABLED -> {
            }

            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                // With no extras, playState is null, and a missing key gives 0; in either case the
                // label below falls back to the paused text.
                val playState = intent.extras?.getInt("WIDGET_PLAY_STATE")
                updatePlayState(context, playState)
            }

            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED -> {
            }
        }
    }

    private fun updatePlayState(context: Context?, playState: Int?) {
        context ?: return
        val views = RemoteViews(context.packageName, R.layout.widget_lx_player)
        views.setTextViewText(R.id.tvWidgetTitle, LxWidgetManager.instance.programName)
        // Only PlaybackStateCompat.STATE_PLAYING shows the playing label; every other value, null
        // included, shows the paused one.
        views.setTextViewText(
            R.id.tvWidgetState,
            if (playState == PlaybackStateCompat.STATE_PLAYING) "播放中" else "已暂停"
        )
        val widgetManager = AppWidgetManager.getInstance(context)
        // One RemoteViews is pushed to all ids found for this provider, so every instance shows
        // the same title and state.
        widgetManager.updateAppWidget(
            widgetManager.getAppWidgetIds(ComponentName(context, LxWidgetProvider::class.java)), views
        )
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        // Only logs; the views are filled in onReceive through updatePlayState, not here.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Logger2.debugSelf(this, "onUpdate()")
    }

}
