/*
 * Registers a listener with the vehicle KeyBackManager system service and forwards each key-up
 * code to the callback given to init. Key-down events are ignored, and requestPlay does nothing
 * here.
 */
package com.zentezo.smartlife.lizhicar.manager

import android.vehicle.BackKeyListener
import android.vehicle.KeyBackManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2

/**
 * 通过 KeyBackManager 来监听机控按键动作
 */
object VehicleKeyBackManager : IChannelKeyBackManager {

    val serviceName = "keyback"

    override fun init(callback: (keyCode: Int) -> Unit) {
        // KeyBackManager 初始化
        MainApplication.getContext()?.let { application ->
            try {
                // This throws when the class is missing, so the catch logs a warning and the
                // callback is never registered.
                Class.forName("android.vehicle.KeyBackManager")
                // If the service lookup returns null, registration is skipped without a log.
                val keyBackManager = application.getSystemService(serviceName) as KeyBackManager?
                keyBackManager?.registerKeyInfo(VehicleKeyListener(callback), null, application.packageName)
            } catch (e: Exception) {
                Logger2.warnSelf(this, "KeyBackManager not found,e=${e.message}")
            }
        }
    }

    override fun requestPlay() {
        // 不需要申请
    }


    class VehicleKeyListener(private val callback: ((keyCode: Int) -> Unit)?) : BackKeyListener {
        /**
         * Only key-up reaches the callback, so each press is reported once.
         */
        override fun onKeyDown(keycode: Int) {
        }

        override fun onKeyUp(keycode: Int) {
            Logger2.debugSelf(this, "GuangQiKeyManager,onKeyUp,keycode=$keycode")
            callback?.invoke(keycode)
        }
    }
}
