/*
 * Failure callback for the microphone config request. It schedules model.getMicroEnable again
 * after 5 seconds on the view model's handler, then logs the message.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * 麦克风是否可用
 */
internal class MicroEnableFailureHandler(
    private val model: MainViewModel2,
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Each failure posts one retry, and the number of retries is not capped.
        model.mHandler.postDelayed({
            model.getMicroEnable()
        }, 5 * 1000)
        Logger2.errorSelf(execute, "getNormalConfig failed$it")
    }
}
