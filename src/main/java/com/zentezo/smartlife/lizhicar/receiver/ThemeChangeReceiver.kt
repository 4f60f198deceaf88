/*
 * Listens for the day/night switch broadcast while an activity is alive, stores the theme through
 * putMmkvValue ("theme" is 1 for day, 2 for night) and passes the flag to an optional callback.
 * The init block registers the receiver, and the activity's ON_DESTROY undoes that.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue

/**
 * With a null activity nothing is registered or observed, so onReceive never runs.
 */
class ThemeChangeReceiver(private var activity: AppCompatActivity?) : BroadcastReceiver(),
    LifecycleObserver {

    private var callback: ((Boolean) -> Unit)? = null

    init {
        activity?.lifecycle?.addObserver(this)
        activity?.let {
            // Exported, so broadcasts from other apps carrying this action also arrive.
            ContextCompat.registerReceiver(
                it,
                this,
                IntentFilter("com.zentezo.smartlife.lizhicar.intent.action.SWITCH_DAYNIGHT"),
                ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    fun setCallback(cal: ((Boolean) -> Unit)?) {
        this.callback = cal
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Any exception from unregistering is ignored.
        try {
            activity?.unregisterReceiver(this)
        } catch (e: Exception) {
        }
        activity?.lifecycle?.removeObserver(this)
        // After this, a repeated onDestroy does nothing.
        activity = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if ("com.zentezo.smartlife.lizhicar.intent.action.SWITCH_DAYNIGHT" == intent?.action) {
            // If the extra is missing, the value counts as day and stores 1.
            val dayTheme = intent.getBooleanExtra("extra_theme_day", true)
            Logger2.infoSelf(this, "dayTheme=$dayTheme")

            if (dayTheme) {
                putMmkvValue("theme", 1)
            } else {
                putMmkvValue("theme", 2)
            }
            // Runs after the value is stored.
            callback?.invoke(dayTheme)
        }
    }
}
