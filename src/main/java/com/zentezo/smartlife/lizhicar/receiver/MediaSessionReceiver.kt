/*
 * Passes the integer command carried by a media-session broadcast to one listener that the owner
 * sets.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class MediaSessionReceiver : BroadcastReceiver() {

    private var listener: ((Int) -> Unit?)? = null

    fun setListener(listener: ((Int) -> Unit?)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only this one action gets through; an intent with any other action returns here.
        if (!intent?.action?.equals("com.zentezo.smartlife.lizhicar.ACTION_MEDIA_SESSION")!!) {
            return
        }
        Log.d(
            "MediaSessionLog", " 收到广播 " + intent.getIntExtra(
                "TAG_ACTION_MEDIA_SESSION",
                3
            )
        )
        // The extra defaults to 3 when it is absent, so a broadcast without it reaches the
        // listener as 3, the same value logged above.
        listener?.invoke(intent.getIntExtra("TAG_ACTION_MEDIA_SESSION", 3))
    }
}
