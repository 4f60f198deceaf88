/*
 * Handles a successful belong-channel response by logging it and, when a non-zero channel id came
 * back, asking the ViewModel for the live list with a callback that will look for that channel.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Success callback for belong channel in main ViewModel
 */
class BelongChannelSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<UserChannel>,
    private val model: MainViewModel2
) : (UserChannel?) -> Unit {
    override fun invoke(res: UserChannel?) {
        Logger2.infoSelf(execute, "getUserBelongChannel:" + res)
        // A zero channelId means there is no channel to look for; a null response stops at the
        // next line.
        if (res?.channelId == 0L) return
        val userChannel = res ?: return
        if (userChannel.channelId != 0L) {
            model.requestLiveList(BelongChannelLiveListCallback(model, userChannel))
        }
    }
}
