/*
 * Error callback for the play-history upload: takes the error text and logs it through
 * Logger2.errorSelf.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class UploadPlayHistoryError(
    private val thisQuickLaunch: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // An input of "404" logs "uploadHistory,e=404".
        Logger2.errorSelf(thisQuickLaunch, "uploadHistory,e=$it")
    }
}
