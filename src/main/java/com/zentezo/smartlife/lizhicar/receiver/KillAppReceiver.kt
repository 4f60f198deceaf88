/*
 * Passes an app shutdown request, received as a broadcast, to one callback shared by the whole
 * process. The companion object sends the kill broadcast to a single package and holds the
 * callback. onReceive fires the callback with true in two cases: when the action equals the kill
 * action, or when the path of the intent's data holds a fixed provider-name substring. Only one
 * callback is kept, so a later registration replaces the earlier one.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleObserver
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2

class KillAppReceiver : BroadcastReceiver(), LifecycleObserver {

    companion object KillAppCompanion {

        private const val killAppAction = "com.zentezo.smartlife.lzbk.car.kill_app"

        /**
         * When the application context is null, no broadcast is sent, but the attempt is still
         * logged. Because the package is set, only receivers in that package can get the intent.
         */
        fun sendKillAppBroadcast() {
            MainApplication.getContext()?.let {
                val intent = Intent()
                intent.action = killAppAction
                intent.setPackage("com.zentezo.smartlife.lzbk.car")
                it.sendBroadcast(intent)
            }
            Logger2.infoSelf(this, "sendKillAppBroadCast")
        }

        /**
         * This lives in the companion object, so every receiver instance shares it. Pass null to
         * clear it.
         */
        private var killAppCallback: ((Boolean) -> Unit)? = null

        fun registerKillAppCallback(call: ((Boolean) -> Unit)?) {
            killAppCallback = call
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        Logger2.infoSelf(this, "KillAppReceiver,onReceive,data=${intent.data}")
        // A matching action returns early, so the data path is parsed only for other actions.
        val killApp1 = intent.action == killAppAction
        if (killApp1) {
            Logger2.warnSelf(
                this,
                "KillAppReceiver，ACTION_VENDOR_KILL_APP 柚子电台即将被关闭"
            )
            killAppCallback?.invoke(true)
            return
        }
        // Any failure here gives an empty name, which never matches below. Failures include null
        // data, a null path, or an empty path, where substring(1) throws. A path of "/abc" gives
        // "abc".
        val cpName = try {
            // the provider name follows the leading '/' of the data path
            val dataType = intent.data!!.path!!.substring(1)
            dataType
        } catch (e: Exception) {
            Logger2.errorSelf(this, "onReceive,e=${e.message}")
            ""
        }
        val killApp = cpName.contains("荔枝")
        if (killApp) {
            Logger2.warnSelf(this, "KillAppReceiver，柚子电台即将被关闭")
            killAppCallback?.invoke(true)
        }
    }
}
