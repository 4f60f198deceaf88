/*
 * Handles a successful audience fetch: it publishes the audience list, reschedules the refresh
 * task for three seconds later, and rewrites the shared live state with a new user count and the
 * channel id.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class AudienceLoadedCallback(
    private val quickLaunch: BaseViewModel<LizhiRepository>.Execute<PageInfo<LiveAudience>>,
    private val viewModel: LiveViewModel,
    private val channelId: String
) : Function1<PageInfo<LiveAudience>?, Unit> {

    override fun invoke(it: PageInfo<LiveAudience>?) {
        Logger2.infoSelf(quickLaunch, "getLiveAudience success")

        viewModel.liveAudienceData.value = it?.data

        viewModel.mainHandler.removeCallbacks(viewModel.audienceRefreshTask)
        viewModel.mainHandler.postDelayed(viewModel.audienceRefreshTask, 3 * 1000)

        val newLiveData = viewModel.liveDataState.value
        // A null count or anchor list counts as 0, so 12 audience members and 2 anchors give 14.
        newLiveData?.userCount =
            (it?.data?.totalAudienceCount ?: 0) + (newLiveData?.anchorList?.size ?: 0)
        newLiveData?.channelId = channelId
        // The fields were changed in place, so writing the object back is what publishes the
        // change. If value was null, null is written back unchanged.
        viewModel.liveDataState.value = newLiveData
    }
}
