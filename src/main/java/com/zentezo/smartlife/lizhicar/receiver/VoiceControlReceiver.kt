/*
 * Forwards voice-control key codes from a broadcast to whichever activity is current, if that
 * activity implements the media-session listener. The given lifecycle drives registration. On
 * create, the receiver registers against the application context; on destroy, it unregisters and
 * stops observing. The receiver is bound to the application context, not the lifecycle owner, so
 * only the destroy step stops delivery.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener

class VoiceControlReceiver(private var lifecycle: Lifecycle?) : BroadcastReceiver(),
    LifecycleObserver {


    init {
        // A newly added observer is replayed events up to the lifecycle's current state. So an
        // owner that is already created still triggers onCreate.
        lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Logger2.infoSelf(this, "VoiceControlReceiver onCreate")
        // The lifecycle ignores an observer that is already added, so this second add has no
        // effect.
        lifecycle?.addObserver(this)
        MainApplication.getContext()?.let {
            ContextCompat.registerReceiver(
                it,
                this,
                IntentFilter("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver"),
                ContextCompat.RECEIVER_EXPORTED
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger2.infoSelf(this, "VoiceControlReceiver onDestroy")
        lifecycle?.removeObserver(this)
        try {
            // If the receiver was never registered, for example because the context was null at
            // create, this throws and the error is logged.
            MainApplication.getContext()?.unregisterReceiver(this)
        } catch (e: Exception) {
            Logger2.errorSelf(this, "VoiceControlReceiver unregisterReceiver,e=${e.message}")
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if ("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver" != intent?.action) {
            return
        }
        // Defaults to 0 when the extra is absent.
        val keyCode = intent.getIntExtra("LIZHI_KEY_CODE", 0)
        Logger2.infoSelf(this, "VoiceControlReceiver,keycode=${keyCode}")
        try {
            // If the current activity is gone or does not implement the listener, the key is
            // dropped. Exceptions thrown by the handler are logged, not rethrown.
            MainApplication.mCurrentActivity?.get()?.let {
                if (it is IMediaSessionListener) {
                    it.onMediaSessionKeyUp(keyCode, intent)
                }
            }
        } catch (e: Exception) {
            Logger2.errorSelf(this, "onPlaybackStateChanged,e=${e.message}")
        }
    }
}
