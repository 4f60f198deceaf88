/*
 * Broadcast receiver that invokes callback on every broadcast; callback must be assigned before
 * the first broadcast arrives.
 */
package com.zentezo.component.cloudconfig.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkChangeReceiver : BroadcastReceiver() {
    lateinit var callback: () -> Unit
    override fun onReceive(context: Context, intent: Intent) {
        callback()
    }
}
