/*
 * Requests a new Agora token for the given type and channelId through the view model's repository
 * and returns the raw response.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem

internal suspend fun refreshAgoraTokenRequest(
    model: LiveViewModel,
    type: Int,
    channelId: Long
): IBaseResponse<AnchorItem> {
    return model.mRepository.refreshAgoraToken(type, channelId)
}
