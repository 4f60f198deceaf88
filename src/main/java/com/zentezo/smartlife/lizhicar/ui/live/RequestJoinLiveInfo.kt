/*
 * Lets LiveViewModel coroutines ask its repository to join a live room by id, returning the
 * wrapped LiveInfo response.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo

internal suspend fun LiveViewModel.requestJoinLiveInfo(liveId: Long): IBaseResponse<LiveInfo> {
    return mRepository.joinLive(liveId)
}
