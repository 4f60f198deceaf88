/*
 * Checks whether the phone's most recent play history holds a voice worth offering to the car, and
 * reports it through a callback. syncLastPlayItem fetches the history for the logged-in user and
 * takes the first entry. It rejects that entry when it equals the voice id passed in or the id
 * last offered, which is kept in MMKV. Otherwise it builds a ProgressInfo2 from the entry and
 * records its id so it is offered once. A flag shared by all instances blocks overlapping
 * requests.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import java.util.concurrent.atomic.AtomicBoolean

class LastPlayItemHelper : BaseViewModel<ListRepository>() {
    companion object {
        /**
         * In the companion so every helper instance shares it; it stays set from the start of a
         * request until its success or failure handler runs.
         */
        private var syncing = AtomicBoolean(false)
    }

    fun syncLastPlayItem(
        voiceId: String,
        result: ((Boolean, ProgressInfo2?) -> Unit)?
    ) {
        // While a request is in flight, further calls return at once and their callback is never
        // invoked.
        if (syncing.get()) {
            return
        }
        syncing.compareAndSet(false, true)
        quickLaunch<PageInfo<List<HistoryItem>>> {
            this.onSuccess {
                // Cleared first in both handlers so a later call can start again whatever the
                // outcome.
                syncing.set(false)
                Logger2.infoSelf(
                    this@quickLaunch,
                    "LastPlayItemHelper getHistoryList Success" + it
                )
                if (it?.data.isNullOrEmpty()) {
                    result?.invoke(false, null)
                    return@onSuccess
                }
                val data = it?.data?.get(0)
                Logger2.infoSelf(
                    this@quickLaunch, "the last play item is" + data
                )
                data?.let { _ ->
                    if (data.voiceId == voiceId) {
                        // 说明就是车上的，不用上报了
                        Logger2.warnSelf(
                            this@quickLaunch,
                            "same as car's ignore it $voiceId"
                        )
                        result?.invoke(false, null)
                        return@onSuccess
                    }

                    val lastNotifyVoiceId = this@quickLaunch.getMmkvValue(
                        "MMKVKEY_PHONE_LAST_PLAT_ITEM",
                        ""
                    )
                    if (data.voiceId == lastNotifyVoiceId) {
                        Logger2.warnSelf(
                            this@quickLaunch,
                            "same as last notify id, ignore it $lastNotifyVoiceId"
                        )
                        result?.invoke(false, null)
                        return@onSuccess
                    }

                    Logger2.infoSelf(this@quickLaunch, "show last play item of phone $it")
                    // Null fields become empty strings, and the duration in seconds is formatted
                    // as time text.
                    result?.invoke(
                        true, ProgressInfo2(
                            url = data.voiceStreamUrl ?: "",
                            podcastId = data.podcastId ?: "",
                            voiceId = data.voiceId ?: "",
                            name = data.voiceName ?: "",
                            podcastName = data.podcastName ?: "",
                            coverFile = data.voiceCover ?: "",
                            endDuration = TimeUtils.formatSecondsAsTime(data.duration)
                        )
                    )
                    // Stored after the callback, so the next sync with the same history entry is
                    // rejected at the check above.
                    this@quickLaunch.putMmkvValue(
                        "MMKVKEY_PHONE_LAST_PLAT_ITEM",
                        data.voiceId
                    )
                }
            }
            this.onFail {
                syncing.set(false)
                Logger2.infoSelf(this@quickLaunch, "LastPlayItemHelper getHistoryList Failed" + it)
                result?.invoke(false, null)
            }
            this.request {
                mRepository.getHistories3(LoginManager.userId, "")
            }
        }
    }
}
