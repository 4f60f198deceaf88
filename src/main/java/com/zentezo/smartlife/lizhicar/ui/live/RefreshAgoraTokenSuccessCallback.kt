/*
 * Handles a successful Agora token refresh by logging it and, for type 2, passing the new token to
 * the view model's rtmManager.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class RefreshAgoraTokenSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<AnchorItem>,
    private val type: Int,
    private val model: LiveViewModel
) : (AnchorItem?) -> Unit {
    override fun invoke(anchorItem: AnchorItem?) {
        Logger2.errorSelf(execute, "RefreshAgoraToken successfully!!!")
        // Only token type 2 is handed on to the manager
        if (type == 2) {
            // When anchorItem is null, renewToken is still called and receives null.
            model.rtmManager.renewToken(anchorItem?.token)
        }
    }
}
