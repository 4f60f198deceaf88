/*
 * Success callback for the listen-time upload: a (String) -> Unit that logs a fixed message
 * through Logger2.infoSelf.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class UploadListenerTimeTimingSuccess(
    private val thisQuickLaunch: BaseViewModel<LizhiRepository>.Execute<String>
) : (String) -> Unit {
    /**
     * The parameter s is ignored, so the same text is logged whatever the call returned.
     */
    override fun invoke(s: String) {
        Logger2.infoSelf(thisQuickLaunch, "uploadListenerTimeTiming success")
    }

}
