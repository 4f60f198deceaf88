package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager

internal object LiZhiRtmManagerFactory : () -> LiZhiRtmManager {
    /**
     * Returns LiZhiRtmManager.sInstance instead of constructing a new manager here.
     */
    override fun invoke(): LiZhiRtmManager = LiZhiRtmManager.sInstance
}
