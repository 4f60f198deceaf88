/*
 * Configures an Execute for the version check: the success and failure callbacks are registered
 * first, then VersionInfoRequest is handed to request, so both handlers are in place before the
 * request is given.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Quick launch for version info in main ViewModel
 */
class VersionInfoQuickLaunch(
    private val model: MainViewModel2
) : (BaseViewModel<LizhiRepository>.Execute<Version>) -> Unit {
    override fun invoke(it: BaseViewModel<LizhiRepository>.Execute<Version>) {
        it.onSuccess(VersionInfoSuccessCallback(it, model))
        it.onFail(VersionInfoFailCallback(it, model))
        it.request(VersionInfoRequest(model))
    }
}
