/*
 * Success callback for the play-history upload; logs the returned string through Logger2.infoSelf.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class UploadPlayHistorySuccess(
    private val thisQuickLaunch: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    /**
     * Unlike the listen-time success callback, s is included, so "ok" logs "uploadHistory
     * onSuccess: ok".
     */
    override fun invoke(s: String) {
        Logger2.infoSelf(thisQuickLaunch, "uploadHistory onSuccess: $s")
    }

}
