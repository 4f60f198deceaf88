/*
 * Failure callback for the app config request. It logs the error message and schedules
 * model.getLzAppConfig again 10 seconds later on the view model's handler.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class LzAppConfigFailureHandler(private val execute: BaseViewModel<LizhiRepository>.Execute<LzConfig>, private val model: MainViewModel2) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "getLzAppConfig:$it")
        // Each failure posts one more attempt, and there is no cap on the number of retries.
        model.mHandler.postDelayed({
            model.getLzAppConfig()
        }, 10 * 1000)
    }
}
