/*
 * Success callback for the live-list request. It logs the item count, publishes the list to
 * liveInfoLiveData and reports (true, list) to the optional listener.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class LiveListSuccessHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<LiveInfo>>>,
    private val model: MainViewModel2,
    private val result: ((Boolean, List<LiveInfo>?) -> Unit)?
) : (PageInfo<List<LiveInfo>>?) -> Unit {

    override fun invoke(pageInfo: PageInfo<List<LiveInfo>>?) {
        Logger2.infoSelf(execute, "requestLiveList,size=${pageInfo?.data?.size}")
        // If pageInfo or its data is null, only the log runs: neither liveInfoLiveData nor the
        // listener is called.
        pageInfo?.data?.let {
            // Set before the listener runs, so the listener already sees the updated LiveData.
            model.liveInfoLiveData.value = it
            result?.invoke(true, it)
        }
    }

}
