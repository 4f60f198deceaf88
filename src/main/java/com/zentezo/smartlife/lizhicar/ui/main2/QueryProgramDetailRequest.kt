package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo

/**
 * Suspends while the loader's repository fetches one voice's detail by podcast and voice id,
 * returning the unwrapped response.
 */
internal suspend fun NextPageLoader.requestVoiceDetail(
    podCastId: String,
    voiceId: String
): IBaseResponse<VoiceInfoPojo> {
    return mRepository.getVoiceDetail(podCastId, voiceId)
}
