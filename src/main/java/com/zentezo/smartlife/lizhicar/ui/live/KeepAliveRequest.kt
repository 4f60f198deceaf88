/*
 * Sends the keep-alive request for the view model's current liveId through its repository and
 * returns the raw response.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo

internal suspend fun keepAliveRequest(model: LiveViewModel): IBaseResponse<KeepAliveInfo> {
    return model.mRepository.keepAlive(model.liveId)
}
