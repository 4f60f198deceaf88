/*
 * Logs a failed looping-config request against the given Execute and does nothing else, so the
 * view model keeps its current heartbeat interval and resume setting.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveKeepAliveLoopConfig
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class LoopingConfigErrorCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<LiveKeepAliveLoopConfig>
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.infoSelf(execute, "getLoopingConfig failed$it")
    }
}
