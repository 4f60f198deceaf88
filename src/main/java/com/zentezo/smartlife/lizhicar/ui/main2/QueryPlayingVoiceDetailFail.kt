/*
 * Failure callback for the playing voice detail query: it logs the error message through the
 * Execute and reports false with no voice to the optional result callback.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class QueryPlayingVoiceDetailFail(private val execute: BaseViewModel<LizhiRepository>.Execute<VoiceInfoPojo>,
                          private val result: ((Boolean, VoiceInfoPojo?) -> Unit)?) :
    Function1<String, Unit> {
    override fun invoke(it: String) {
        execute.errorSelf("queryPlayingVoiceDetail onFail:$it")
        result?.invoke(false, null)
    }
}
