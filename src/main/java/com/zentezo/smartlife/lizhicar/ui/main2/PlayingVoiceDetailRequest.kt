/*
 * Suspending request for one voice's details: the podcastId from recommandItem and voiceId go to
 * getVoiceDetail on mRepository.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo

suspend fun playingVoiceDetailRequest(
    model: MainViewModel2, recommandItem: RecommandItem, voiceId: String
): IBaseResponse<VoiceInfoPojo> {
    return model.mRepository.getVoiceDetail(recommandItem.podcastId, voiceId)
}
