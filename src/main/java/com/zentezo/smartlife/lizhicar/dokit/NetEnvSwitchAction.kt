/*
 * Callable action that stores the inverse of the given debug flag under "app_net_env" and then
 * calls restart on the network kit.
 */
package com.zentezo.smartlife.lizhicar.dokit

import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.dialog.ConfirmDialog
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.utils.AppRestartHelper

internal class NetEnvSwitchAction(
    private val debug: Boolean,
    private val dialog: ConfirmDialog,
    private val netDoKit: MyNetDoKit,
) : () -> Unit {

    override fun invoke() {
        if (debug) {
            // With debug true it stores false, and otherwise it stores true.
            dialog.putMmkvValue("app_net_env", false)
        } else {
            dialog.putMmkvValue("app_net_env", true)
        }
        // Runs after the value is stored.
        netDoKit.restart()
    }

    private fun restartApp() {
        AppRestartHelper.restartApp(MainApplication.getContext()!!)
    }
}
