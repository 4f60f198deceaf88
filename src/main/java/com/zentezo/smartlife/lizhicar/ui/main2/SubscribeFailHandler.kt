/*
 * Failure callback for the subscribe toggle: it logs the raw error against execute and passes a
 * fixed network-error message, not the raw error, to showIfNotNull.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class SubscribeFailHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {

    override fun invoke(error: String) {
        Logger2.errorSelf(execute, "订阅失败：$error")
        execute.showIfNotNull("网络异常，请重试")
    }

}
