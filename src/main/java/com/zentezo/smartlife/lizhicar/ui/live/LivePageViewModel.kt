/*
 * Fetches live-stream data for a live page and publishes it through the MutableLiveData fields
 * that the UI observes. Each fetch is built with quickLaunch from three blocks: onSuccess, onFail
 * and request. First-page results and load-more results go to separate fields. The feed pages
 * through a cursor kept in the performance field. The live list polls itself: each reply, success
 * or failure, reschedules refreshRunnable on handler, and onCleared cancels the pending run.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.ReservationResponse
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.utils.AppRestartHelper

class LivePageViewModel : BaseViewModel<LizhiRepository>() {

    /**
     * A successful reply with no data leaves this unchanged. A failed request sets it to null.
     */
    val liveInfoList = MutableLiveData<List<LiveInfo>>() // 发回来的直播列表数据

    /**
     * After a successful reserve or cancel call this holds RESERVATION_SUCCESS (1) or
     * RESERVATION_CANCEL (-1). A failed call leaves it unchanged.
     */
    val reservationStatus = MutableLiveData<Int>()

    /**
     * The no-argument Handler binds to the Looper of the thread that first reads this property, so
     * refreshRunnable runs on that thread.
     */
    val handler by lazy { Handler() }

    /**
     * Both fields carry the whole PageInfo and are set to null on failure. Splitting them lets
     * observers tell a replacement from an append.
     */
    val reservationsLoadMore = MutableLiveData<PageInfo<List<LiveData>>>()
    val reservations = MutableLiveData<PageInfo<List<LiveData>>>()

    /**
     * These carry only the list. A reply without a list becomes an empty ArrayList, while a
     * failure becomes null.
     */
    val feedLoadMore = MutableLiveData<List<LiveData>>()
    val feed = MutableLiveData<List<LiveData>>()

    /**
     * This is the paging cursor for getLiveFeed. It is emptied before a first-page request, sent
     * with every request and replaced by the reply's performance, or by an empty string if that is
     * missing.
     */
    var performance: String = ""

    /**
     * Each run sends a new live-list request, and its reply schedules the next run, which forms
     * the polling loop.
     */
    private val refreshRunnable = Runnable {
        requestLiveList()
    }

    /**
     * 获取直播源
     * @param isLoadMore 是否是加载更多
     */
    fun getLiveFeed(isLoadMore: Boolean = false) {
        // A fresh load restarts paging from an empty cursor. A load-more keeps the cursor from the
        // previous reply.
        if (!isLoadMore) {
            performance = ""
        }
        Logger2.infoSelf(this, "start to get live feed data!")

        quickLaunch<PageInfo<List<LiveData>>> {
            onSuccess { result ->
                Logger2.infoSelf(this@quickLaunch, "get live feed success, data size is${result?.data?.size},isLoadMore=$isLoadMore,performance=${result?.performance}")

                if (!isLoadMore) {
                    feed.value = result?.data ?: ArrayList()
                } else {
                    feedLoadMore.value = result?.data ?: ArrayList()
                }

                // Only a success advances the cursor, so a failed load-more can be retried with
                // the same cursor.
                performance = result?.performance ?: ""
            }

            onFail { msg ->
                Logger2.errorSelf(this@quickLaunch, "get live feed failed" + msg)
                if (!isLoadMore) {
                    feed.value = null
                } else {
                    feedLoadMore.value = null
                }
            }

            request {
                // The field is read when the request block runs. The second argument is always
                // null here.
                mRepository.getLiveFeed(performance, null)
            }
        }
    }

    /**
     * 获取直播预约列表
     * @param performance 分页
     * @param isLoadMore 是否是加载更多
     */
    fun getLiveReservations(performance: String = "", isLoadMore: Boolean = false) {
        Logger2.infoSelf(this, "start to get reservation data")

        quickLaunch<PageInfo<List<LiveData>>> {
            onSuccess { result ->
                Logger2.infoSelf(this@quickLaunch, "get reservation data success ${result?.data?.size}")

                if (isLoadMore) {
                    reservationsLoadMore.value = result
                } else {
                    reservations.value = result
                }
            }

            onFail { msg ->
                Logger2.errorSelf(this@quickLaunch, "get reservation data failed" + msg)

                if (isLoadMore) {
                    reservationsLoadMore.value = null
                } else {
                    reservations.value = null
                }
            }

            request {
                // The performance parameter shadows the field of the same name. This cursor
                // therefore comes from the caller, and the field is neither read nor updated.
                mRepository.getLiveReservations(performance)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        // 清除handler延时任务
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 直播预约或取消预约
     * @param reservation true 为预约，false 为取消预约（接口传参：预约 0，取消预约 1）
     */
    fun liveReservationOrNot(channelId: String, reservation: Boolean, result: ((Int) -> Unit)? = null) {
        // Rapid repeated taps return here before any request, so the result callback is never
        // invoked for them.
        if (AppRestartHelper.isFastDoubleClick()) {
            Logger2.infoSelf(this, "click too fast")
            return
        }

        Logger2.infoSelf(this, "liveReservationOrNot,reservation=$reservation")
        quickLaunch<ReservationResponse> {
            onSuccess {
                Logger2.infoSelf(this@quickLaunch, "reservation operate success,the status u operate is" + if (reservation) "预约成功" else "取消成功")
                this@quickLaunch.showIfNotNull(if (!reservation) "已取消预约" else "预约成功")
                reservationStatus.value = if (reservation) RESERVATION_SUCCESS else RESERVATION_CANCEL

                // The callback gets 1 when the server reports status 0 and gets 0 otherwise,
                // including for a null reply.
                result?.invoke(if (it?.status == 0) 1 else 0)
            }

            onFail { msg ->
                Logger2.errorSelf(this@quickLaunch, "reservation operate failed$msg")
            }

            request {
                mRepository.reserveLive(channelId, if (reservation) "0" else "1")
            }
        }
    }

    fun requestLiveList() {
        Logger2.debugSelf(this, "requestLiveList")
        quickLaunch<PageInfo<List<LiveInfo>>> {
            onSuccess {
                Logger2.infoSelf(this@quickLaunch, "requestLiveList,size=${it?.data?.size}")
                it?.data?.let { data ->
                    liveInfoList.value = data
                }
                // Removing the callback first keeps at most one run pending. A manual call made
                // while a poll is pending therefore does not start a second loop.
                handler.removeCallbacks(refreshRunnable)
                handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS)
            }

            onFail { msg ->
                Logger2.errorSelf(this@quickLaunch, "requestLiveList,e=$msg")
                // A failure clears the list but still schedules the next poll, so polling
                // continues until onCleared.
                liveInfoList.value = null
                handler.removeCallbacks(refreshRunnable)
                handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS)

            }

            request { mRepository.getLiveList() }
        }
    }

    companion object {
        /**
         * Each reply schedules the next live-list request 30 000 ms (30 seconds) later.
         */
        val REFRESH_INTERVAL_MS = 30_000L
        val RESERVATION_SUCCESS = 1 //预约成功
        val RESERVATION_CANCEL = -1 //取消预约
    }

}
