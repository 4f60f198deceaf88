/*
 * Logs an active-mic upload failure at error level, passing the Execute instance and the error
 * text as its message.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class ActiveMicUploadFailure(
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    override fun invoke(error: String) {
        Logger2.errorSelf(execute, "activeMicUploadFailed,e=$error")
    }
}
