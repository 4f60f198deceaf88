/*
 * Holds the podcast screen's state in LiveData fields. Each network call is a quickLaunch block
 * that registers onSuccess, onFail and a request against the repository. Podcast info, live status
 * and program pages are loaded from the network. Reservation and subscription calls change the
 * objects already held in liveStatus and podcastInfo and post them again, without refetching.
 * Paging is handed to MainViewModel2, and only its success flag comes back, split into refresh and
 * load-more results.
 */
package com.zentezo.smartlife.lizhicar.ui.podcast

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.ReservationResponse
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodCastLiveStatus
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.SingleEventLiveData

class PodCastViewModel : BaseViewModel<ListRepository>() {

    //获取播客信息，失败时使用缓存的节目里的播客信息
    fun getPodCastInfo(anchorId: String) {
        // The cache is read once, before the request starts, so onFail uses the cached voice as it
        // was at call time.
        val cacheVoice = PreOptionCache.loadDefaultVoice()
        quickLaunch<PodcastInfoPojo> {
            onSuccess {
                infoSelf("getPodCastInfo Success$it")
                podcastInfo.value = it
                PreOptionCache.updatePodcastInfo(it)
                // Other screens learn the follow state through this event; if it is null, null is
                // posted.
                LiveEventBus.get().with("EVENT_POD_CAST_SUB_STATUS_CHANGED")
                    .postValue(it?.isFollow)
            }
            onFail {
                errorSelf("获取播客信息失败$it")
                // With no cached voice, podcastInfo becomes null rather than keeping its old
                // value.
                podcastInfo.value = cacheVoice?.podcastInfo
            }
            request {
                mRepository.getPodCastInfo2(anchorId)
            }
        }
    }

    val podcastInfo = MutableLiveData<PodcastInfoPojo>()
    val programPages = MutableLiveData<PageInfo<List<VoiceInfoPojo>>>()
    val liveStatus = MutableLiveData<PodCastLiveStatus>()
    val subscribeEvent = SingleEventLiveData<Boolean>()
    /**
     * Observers can read the paging results, but only this class replaces the LiveData objects.
     */
    var loadMoreResult = MutableLiveData<Boolean>()
        private set
    var refreshResult = MutableLiveData<Boolean>()
        private set

    fun getPodCastLiveStatus(podcastId: String) {
        quickLaunch<PodCastLiveStatus> {
            onSuccess {
                liveStatus.value = it
            }
            onFail {
                errorSelf("getPodCastLiveStatus")
            }
            request {
                mRepository.getPodCastLiveStatus2(podcastId)
            }
        }
    }

    //预约或取消预约直播
    fun liveReservationOrNot(
        channelId: String,
        reservation: Boolean,
    ) {
        quickLaunch<ReservationResponse> {
            onSuccess {
                infoSelf("reservation operate success,the status u operate is${if (reservation) "预约成功" else "取消成功"}")
                val message: String = if (reservation) "已预约" else "已取消预约"
                showIfNotNull(message)
                // The object already in liveStatus is changed in place and posted again as the
                // same reference; if no status was loaded yet, null is posted.
                val liveStatus = this@PodCastViewModel.liveStatus.value
                // Reserving sets status 2 and cancelling sets 1, matching the "0"/"1" operate
                // codes sent in the request.
                liveStatus?.status = if (reservation) 2
                else 1
                this@PodCastViewModel.liveStatus.postValue(liveStatus)
            }
            onFail {
                // Only this network message is shown; any other failure is dropped silently.
                if (it == "网络异常，请稍后重试") {
                    showIfNotNull("网络异常，请稍后重试")
                }
            }
            request {
                val operate = if (reservation) "0" else "1"
                mRepository.liveReservationOrNot2(channelId, operate)
            }
        }
    }

    fun loadNextPage(
        mainViewModel2: MainViewModel2,
        tag: String,
        isLoadMore: Boolean,
    ) {
        // Only the success flag is used; the list, tag and performance from the callback are
        // ignored.
        mainViewModel2.loadNextPage(tag) { success, list,
                                                  tag, performance ->
            if (isLoadMore) {
                loadMoreResult.value = success
            } else {
                refreshResult.value = success
            }
        }
    }

    //订阅或取消订阅
    fun subscribeAnchor(podcastId: String, subscribe: Boolean) {
        quickLaunch<String> {
            onSuccess {
                infoSelf("subscriber podcast success$it")
                // Success text goes through mErrorToastMsg, the same channel the failure messages
                // use.
                mErrorToastMsg.value = if (subscribe) "订阅成功" else "已取消订阅"
                podcastInfo.value?.isFollow = subscribe
                // Posts the same object again, now with isFollow changed, so podcastInfo observers
                // redraw.
                this@PodCastViewModel.podcastInfo.postValue(podcastInfo.value)// 更新播客信息data里的订阅状态
                // This flag is set to true after both subscribing and unsubscribing.
                putMmkvValue("MMKVKEY_HAS_SBUSCIRBE", true)
                // A single-event LiveData, so a new observer does not replay an old result.
                subscribeEvent.value = subscribe

            }
            onFail {
                if (it == "网络异常，请稍后重试") {
                    showIfNotNull("网络异常，请稍后重试")
                    return@onFail
                }
                mErrorToastMsg.value = if (subscribe) "订阅失败" else "取消订阅失败"
                errorSelf("subscribeAnchor,e=$it")
            }
            request {
                mRepository.subscribeAnchor2(podcastId, subscribe)
            }

        }
    }

    private fun getPodCastPrograms(anchorId: String, voiceId: String?, performance: String) {
        quickLaunch<PageInfo<List<VoiceInfoPojo>>> {
            onSuccess {
                infoSelf("getPodCastProgramList Success$it")
                programPages.value = it
            }
            onFail {
                mErrorToastMsg.value = "获取播客节目信息失败" + it
            }
            request {
                // voiceId must not be null here; the !! throws if it is.
                mRepository.getPodCastPrograms2(anchorId, voiceId!!, performance)
            }
        }
    }

    /**
     * Loads pages by podcast alone, with no voice id, into the same programPages and error
     * channel.
     */
    private fun getPodCastPrograms2(anchorId: String, performance: String) {
        quickLaunch<PageInfo<List<VoiceInfoPojo>>> {
            onSuccess {
                infoSelf("getPodCastProgramList Success$it")
                programPages.value = it
            }
            onFail {
                mErrorToastMsg.value = "获取播客节目信息失败:$it"
            }
            request {
                mRepository.getPodCastProgramsByPodcast(anchorId, performance)
            }
        }
    }

}
