/*
 * Turns screen-on and screen-off broadcasts into a true or false call on one listener. Any other
 * action is ignored, and the listener runs before the log line.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zentezo.smartlife.lizhicar.ext.Logger2

class ScreenPowerReceiver : BroadcastReceiver() {

    /**
     * Gets true when the screen turns on and false when it turns off.
     */
    var listener: ((Boolean) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_ON -> {
                listener?.invoke(true)
                Logger2.debugSelf(this, "屏幕亮起")
            }
            Intent.ACTION_SCREEN_OFF -> {
                listener?.invoke(false)
                Logger2.debugSelf(this, "屏幕熄灭")
            }
        }
    }
}
