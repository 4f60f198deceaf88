/*
 * Builds an Execute request for one voice's detail. It registers success and fail callbacks, then
 * fetches through the loader, and the caller's result receives a success flag and optional data.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal fun BaseViewModel<LizhiRepository>.Execute<VoiceInfoPojo>.launchProgramDetail(
    loader: NextPageLoader,
    podCastId: String,
    voiceId: String,
    result: (isSuccess: Boolean, data: VoiceInfoPojo?) -> Unit
) {
    onSuccess(QueryProgramDetailSuccessCallback(this, result))
    onFail(QueryProgramDetailFailCallback(this))
    request {
        loader.requestVoiceDetail(podCastId, voiceId)
    }
}
