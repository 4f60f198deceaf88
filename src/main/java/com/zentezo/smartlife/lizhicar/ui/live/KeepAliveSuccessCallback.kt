/*
 * Handles a successful keep-alive by logging the result, publishing it to keepAliveInfoData and
 * then running the caller's block.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class KeepAliveSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<KeepAliveInfo>,
    private val model: LiveViewModel,
    private val block: () -> Unit
) : (KeepAliveInfo?) -> Unit {
    override fun invoke(info: KeepAliveInfo?) {
        Logger2.infoSelf(execute, "keep alive successfully$info")
        // A null info is published as is and replaces whatever value was there before.
        model.keepAliveInfoData.value = info
        block()
    }
}
