/*
 * Holds the list of listen-time items so the report call can run later as a no-argument suspending
 * call.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.ReportListenTimeItemVo

class UploadListenerTimeTimingRequest(
    private val model: MainViewModel2,
    private val upload: MutableList<ReportListenTimeItemVo>
) {
    /**
     * Must be called from a coroutine; returns whatever reportListenTime gives for the stored
     * list, which may be null.
     */
    suspend operator fun invoke(): IBaseResponse<String>? {
        return model.mRepository.reportListenTime(upload)
    }

}
