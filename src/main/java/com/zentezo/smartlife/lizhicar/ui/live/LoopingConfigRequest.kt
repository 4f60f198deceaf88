/*
 * Fetches the keep-alive loop config through the view model's repository for a liveId the caller
 * passes in, not model.liveId.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.LiveKeepAliveLoopConfig

internal suspend fun fetchLoopingConfig(
    model: LiveViewModel,
    liveId: Long
): IBaseResponse<LiveKeepAliveLoopConfig> {
    return model.mRepository.getLoopingConfig(liveId)
}
