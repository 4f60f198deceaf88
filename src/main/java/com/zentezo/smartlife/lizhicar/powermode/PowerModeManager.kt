/*
 * Reads the head-unit power mode from the system setting HU_POWER_MODE and reports changes to one
 * optional listener. onCommand registers the observer, and for "lastMode" it either creates the
 * main view model and starts playback, or resumes an existing model. On every change,
 * PowerModeObserver rereads the setting and passes the value to whichever listener is set at that
 * moment.
 */
package com.zentezo.smartlife.lizhicar.powermode

import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2

object PowerModeManager {

    private var modeChangeListener: ((mode: Int) -> Unit)? = null

    fun canPlay(): Boolean {
        // Playback is allowed for any mode except 1, including -1 when the setting is absent.
        return getPowerMode() != 1
    }

    fun getPowerMode(): Int {
        // Yields -1 when the setting does not exist. It requires MainApplication's context to be
        // non-null, because of the !!.
        val mode = Settings.System.getInt(
            MainApplication.getContext()!!.contentResolver,
            "HU_POWER_MODE",
            -1
        )
        Logger2.info("WeiMaPowerManager", "getMode,hu_power_mode=$mode")
        return mode
    }

    fun getModeChangeListener(): ((mode: Int) -> Unit)? = modeChangeListener

    fun onCommand(command: String) {
        //监听HU_POWER_MODE变化
        registerModeChangeReceiver()
        if (command == "lastMode") {
            Logger2.info("WeiMaPowerManager", "onStartCommand initViewModel,canPlay=${canPlay()}")
            if (MainApplication.mainViewModel == null) {
                MainApplication.initMainViewModel()
                if (canPlay()) {
                    MainApplication.mainViewModel?.startPlay()//CanPlay=true，直接播放
                }
            } else {
                //已初始化过，按当前模式恢复
                MainApplication.mainViewModel?.resumePlay()
            }
        }
    }

    fun registerModeChangeReceiver() {
        Logger2.info("WeiMaPowerManager", "registerModeChangeReceiver")
        // The flag is set before registering and is never cleared, so at most one observer is
        // registered per process.
        if (receiverRegistered) {
            Logger2.warnSelf(this, "registerModeChangeReceiver,ignore")
            return
        }
        receiverRegistered = true
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, and onChange is delivered there.
        MainApplication.getContext()!!.contentResolver.registerContentObserver(
            Settings.System.getUriFor("HU_POWER_MODE"),
            true,
            PowerModeObserver(Handler())
        )
    }

    private var receiverRegistered: Boolean = false

    fun setModeChangeListener(listener: ((mode: Int) -> Unit)?) {
        modeChangeListener = listener
    }

    class PowerModeObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger2.info(
                "WeiMaPowerManager",
                "powerModeChangerListener,onChange=${selfChange},powerModeChangerListener null? ${getModeChangeListener() == null}"
            )
            getModeChangeListener()?.invoke(PowerModeManager.getPowerMode())
        }
    }

}
