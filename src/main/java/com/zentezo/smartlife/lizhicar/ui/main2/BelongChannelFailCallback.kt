/*
 * Logs a failed belong-channel request as an error through Logger2, passing the Execute it was
 * built for with the message; nothing else changes.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Fail callback for belong channel in main ViewModel
 */
class BelongChannelFailCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<UserChannel>
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "getUserBelongChannel,e=" + it)
    }
}
