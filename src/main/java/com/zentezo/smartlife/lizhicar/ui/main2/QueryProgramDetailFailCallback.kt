/*
 * Handles a failed program-detail query by logging the error message against the Execute request
 * it was built for; no result listener is notified.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class QueryProgramDetailFailCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<VoiceInfoPojo>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The failure text is appended verbatim to the log line.
        Logger2.errorSelf(execute, "queryPlayingVoiceDetail onFail:$it")
    }
}
