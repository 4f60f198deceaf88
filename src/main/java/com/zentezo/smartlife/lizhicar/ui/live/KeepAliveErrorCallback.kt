/*
 * Logs a failed keep-alive request against the given Execute, then runs the supplied block, so
 * follow-up work still happens when the request fails.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class KeepAliveErrorCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<KeepAliveInfo>,
    private val block: () -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.infoSelf(execute, "keep alive failed$it")
        // Runs on every failure, whatever the error text is.
        block()
    }
}
