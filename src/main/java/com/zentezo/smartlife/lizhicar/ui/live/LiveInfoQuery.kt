/*
 * Sets up a quick-launch request for live room info by registering success and failure handlers
 * before calling request with the repository fetch for liveId. On success it drops the response if
 * the view model's liveId has changed since the call. Otherwise it publishes the info and rewrites
 * the title, podcast and channel id in the shared live state. The caller's result callback gets
 * true on success and false on failure.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.PodCast
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * 请求直播信息
 */

internal class LiveInfoQuery(
    private val result: (result: Boolean) -> Unit,
    private val liveId: Long,
    private val viewModel: LiveViewModel
) : Function1<BaseViewModel<LizhiRepository>.Execute<LiveInfo>, Unit> {
    override fun invoke(quickLaunch: BaseViewModel<LizhiRepository>.Execute<LiveInfo>) {
        quickLaunch.onSuccess { liveInfo ->
            if (liveInfo != null) {
                if (liveId != viewModel.liveId) {
                    Logger2.warnSelf(quickLaunch, "getLiveInfo,liveId=${liveId},mLiveId=${viewModel.liveId}")
                    // Leaving here skips result, so the caller is never told about a stale
                    // response.
                    return@onSuccess
                }

                Logger2.infoSelf(quickLaunch, "getLiveInfo success:$liveInfo")

                viewModel.liveInfoData.value = liveInfo

                val newLiveData = viewModel.liveDataState.value
                newLiveData?.title = liveInfo.title
                newLiveData?.podcastInfo =
                    PodCast(id = liveInfo.linkId.toString(), name = liveInfo.linkName)
                newLiveData?.channelId = liveId.toString()
                viewModel.liveDataState.value = newLiveData
            }

            // A null liveInfo still reports true; only onFail reports false.
            result(true)
        }
        quickLaunch.onFail {
            Logger2.errorSelf(quickLaunch, "getLiveInfo,e=${it}")
            result(false)
        }
        quickLaunch.request {
            viewModel.mRepository.getLiveInfo(liveId)
        }
    }
}
