package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager

internal object LiZhiRtmManagerFactory : () -> LiZhiRtmManager {
    /**
     * Returns LiZhiRtmManager.lazyInstance instead of constructing a new manager here.
     */
    override fun invoke(): LiZhiRtmManager = LiZhiRtmManager.lazyInstance
}
