/*
 * Debug entry that asks for confirmation before switching environments. onClick reads the current
 * flag and builds the dialog text from it. NetEnvSwitchAction receives the flag, the dialog and
 * this kit, and restart relaunches the app.
 */
package com.zentezo.smartlife.lizhicar.dokit

import androidx.fragment.app.FragmentManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.dialog.ConfirmDialog
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.utils.AppRestartHelper

/**
 * Debug kit that switches the server environment: the "app_net_env" setting, which ApiConfig reads
 * at start, then restarts the app so the other base URL takes effect.
 */
class MyNetDoKit {
    val name = "切换环境"

    fun onClick(fragmentManager: FragmentManager) {
        // The flag is false when the key was never written, so a fresh install offers the switch
        // to the test environment.
        val debug = getMmkvValue("app_net_env", false)
        val dialog = ConfirmDialog.newInstance(name, if (debug) "切换到正式环境并重启" else "切换到测试环境并重启", "确定", "取消", null)
        dialog.setConfirmAction(contentCallback = NetEnvSwitchAction(debug, dialog, this))
        dialog.show(fragmentManager, "MyNetDoKit")
    }

    fun restart() {
        // getContext() must be non-null here, because otherwise !! throws NullPointerException.
        AppRestartHelper.restartApp(MainApplication.getContext()!!)
    }
}
