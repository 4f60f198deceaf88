package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.live.rtc.DoreRtcManager

internal object DoreRtcManagerFactory : () -> DoreRtcManager {
    /**
     * Returns DoreRtcManager.getInstance() instead of constructing a new manager here.
     */
    override fun invoke(): DoreRtcManager = DoreRtcManager.getInstance()
}
