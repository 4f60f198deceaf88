/*
 * Logs an active-mic upload success at info level, passing the Execute instance along; the
 * response string is ignored.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class ActiveMicUploadSuccess(
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.infoSelf(execute, "activeMicUploadSuccess")
    }
}
