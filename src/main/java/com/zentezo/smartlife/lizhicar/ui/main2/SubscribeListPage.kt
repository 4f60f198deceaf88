/*
 * Suspending NextPageLoader extension that fetches the subscription list through its repository,
 * always passing 0 and 10 with the caller's performance string.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo

internal suspend fun NextPageLoader.getSubscribeListPage(performance: String): IBaseResponse<PageInfo<List<PodcastInfoPojo>>> {
    return mRepository.getMySubscribers(0, 10, performance)
}
