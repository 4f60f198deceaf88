/*
 * Fetches one audience page for a channel by handing the request to the view model's repository
 * and returning the response as is.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo

internal suspend fun requestLiveAudiences(
    viewModel: LiveViewModel,
    channelId: String
): IBaseResponse<PageInfo<LiveAudience>> {
    return viewModel.mRepository.getLiveAudiences(channelId)
}
