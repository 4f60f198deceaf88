/*
 * Error callback for the listen-time upload: a (String) -> Unit that logs the error text through
 * Logger2.errorSelf.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class UploadListenerTimeTimingError(
    private val thisQuickLaunch: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The text goes after "e=", so an input of "timeout" logs
        // "uploadListenerTimeTiming,e=timeout".
        Logger2.errorSelf(thisQuickLaunch, "uploadListenerTimeTiming,e=$it")
    }

}
