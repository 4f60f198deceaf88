/*
 * Registers itself with the given activity for the voice-mix broadcast when constructed, and
 * unregisters when that activity is destroyed. Each matching broadcast calls the callback with
 * true. The companion sends that action as an implicit broadcast with no package set, so any
 * receiver registered for it gets it, this one included.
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

class VoiceMixReceiver(private var activity: AppCompatActivity?) : BroadcastReceiver(),
    LifecycleObserver {

    private var callback: ((Boolean) -> Unit)? = null

    init {
        activity?.lifecycle?.addObserver(this)
        activity?.let {
            ContextCompat.registerReceiver(
                it,
                this,
                IntentFilter("com.zentezo.smartlife.lizhicar.intent.action.VOICE_MIX"),
                ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    /**
     * Returns null once onDestroy has run.
     */
    fun getActivity(): AppCompatActivity? {
        return activity
    }

    fun setCallback(cal: ((Boolean) -> Unit)?) {
        this.callback = cal
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        try {
            // The exception is swallowed, for example when the receiver is already unregistered.
            activity?.unregisterReceiver(this)
        } catch (e: Exception) {
        }
        activity?.lifecycle?.removeObserver(this)
        activity = null
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if ("com.zentezo.smartlife.lizhicar.intent.action.VOICE_MIX" != intent?.action) {
            return
        }
        // The value is always true; nothing from the intent is passed on.
        callback?.invoke(true)
    }

    companion object VoiceMixCompanion {
        fun sendVoiceMixBroadcast(context: Context?) {
            // Nothing is sent when the context is null.
            context?.sendBroadcast(Intent("com.zentezo.smartlife.lizhicar.intent.action.VOICE_MIX"))
        }
    }
}
