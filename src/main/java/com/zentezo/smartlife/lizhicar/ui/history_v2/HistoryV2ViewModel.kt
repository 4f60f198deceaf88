/*
 * Loads listening history, toggles whether a program is collected, and clears history through
 * ListRepository, then posts each outcome to LiveData for observers. All three methods run through
 * quickLaunch with onSuccess, onFail and request blocks, and each failure posts its message to
 * mErrorToastMsg.
 */
package com.zentezo.smartlife.lizhicar.ui.history_v2

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.CollectStatusChanged
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository

class HistoryV2ViewModel : BaseViewModel<ListRepository>() {
    val historyPage = MutableLiveData<PageInfo<List<HistoryItem>>>()
    val collectStatus = MutableLiveData<CollectStatusChanged>()
    val collectedVoiceId = MutableLiveData<String>()
    val clearResult = MutableLiveData<String>()
    /**
     * Starts at 1 and only counts successful history loads; getHistories does not send it with the
     * request.
     */
    var pageNum = 1

    fun getHistories(performance: String) {
        quickLaunch<PageInfo<List<HistoryItem>>> {
            onSuccess {
                infoSelf("getHistoryList Success$it")
                historyPage.value = it
                // next request loads the following page
                pageNum += 1
            }
            onFail {
                // An empty PageInfo is posted on failure so observers of historyPage still get an
                // update.
                historyPage.value = PageInfo()
                mErrorToastMsg.value = "获取历史记录失败:$it"
            }
            request {
                mRepository.getHistories3(LoginManager.userId, performance)
            }
        }
    }

    fun collectProgram(voiceId: String, podcastId: String, collect: Boolean, position: Int) {
        quickLaunch<String> {
            onSuccess {
                // The cache changes before observers are notified, so anything reading
                // RecommendCache in response sees the new state.
                RecommendCache.updateHistoryCollection(voiceId, collect)
                // For example, uncollecting the row at position 3 emits CollectStatusChanged(3,
                // false).
                collectStatus.value = CollectStatusChanged(position, collect)
                collectedVoiceId.value = voiceId
                showIfNotNull(if (collect) "收藏成功" else "取消成功")
            }
            onFail {
                mErrorToastMsg.value = "收藏失败$it"
            }
            request {
                mRepository.collectProgram2(voiceId, podcastId, collect)
            }
        }
    }

    fun clearHistories() {
        quickLaunch {
            onSuccess {
                // Posts whatever string clearHistories2 returns.
                clearResult.value = it
            }
            onFail {
                mErrorToastMsg.value = "清空历史记录失败$it"
            }
            request {
                mRepository.clearHistories2()
            }
        }
    }
}
