/*
 * Logs a failed Agora token refresh at error level against the given Execute; nothing here retries
 * the request or notifies the RTM manager.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class RefreshAgoraTokenErrorCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<AnchorItem>
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "RefreshAgoraToken failed error msg is$it")
    }
}
