/*
 * Applies a fetched loop config to the view model, taking the heartbeat interval and the
 * resume-play switch from keepAliveLoopConfig.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveKeepAliveLoopConfig
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class LoopingConfigSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<LiveKeepAliveLoopConfig>,
    private val model: LiveViewModel
) : (LiveKeepAliveLoopConfig?) -> Unit {
    override fun invoke(config: LiveKeepAliveLoopConfig?) {
        Logger2.infoSelf(execute, "getLoopingConfig successfully$config")
        // A null config is logged above but changes nothing.
        config ?: return
        // Without a nested loop config both fields keep their old values; for example, a
        // refreshInterval of 30 sets heartBeatIntervalSec to 30.
        config.keepAliveLoopConfig?.let { loopConfig ->
            model.heartBeatIntervalSec = loopConfig.refreshInterval
            model.canResumePlay = loopConfig.enable
        }
    }
}
