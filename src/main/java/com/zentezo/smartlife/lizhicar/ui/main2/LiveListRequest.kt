/*
 * Suspending body of the live-list request; it forwards to getLiveList on the model's mRepository
 * and returns that response unchanged.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo

suspend fun liveListRequest(
    model: MainViewModel2
): IBaseResponse<PageInfo<List<LiveInfo>>> {
    return model.mRepository.getLiveList()
}
