/*
 * Loads the app configuration and paged comment lists through the repository and publishes results
 * in LiveData for observers. A config success saves the config as JSON in MMKV preferences, clears
 * a flag there and sets configLoaded to true. A config failure sets it to false and schedules a
 * retry on the handler. Comment loads share the performance cursor, which is reset for a refresh,
 * sent with load-more requests and replaced on each success.
 */
package com.zentezo.smartlife.lizhicar.ui.comment

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.AppConfig
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.MmkvPreferences
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository

class CommentViewModel : BaseViewModel<ListRepository>() {

    val pageInfo = MutableLiveData<PageInfo<List<Comment>>>()
    val configLoaded = MutableLiveData<Boolean>()

    /**
     * Created on first use; the no-argument Handler binds to the looper of the thread that first
     * touches it.
     */
    private val mHandler: Handler by lazy {
        Handler()
    }

    val moreComments: MutableLiveData<List<Comment>> = MutableLiveData()
    val comments: MutableLiveData<List<Comment>> = MutableLiveData()

    var performance = "" // 上次请求返回的 performance，加载更多时带上

    /**
     * fromBtnClick is only passed along to retries.
     */
    fun getCommentConfig(fromBtnClick: Boolean) {
        quickLaunch<AppConfig> {
            onSuccess {
                infoSelf("获取app配置成功" + it)
                val preferences = MmkvPreferences.create()
                preferences.putString("BAKER_PARAMS", GsonUtils.toJson(it))
                preferences.putBoolean("MMKVKEY_SHOULD_GET_COMMENT_CONFIG", false)
                configLoaded.value = true
            }
            onFail {
                configLoaded.value = false
                // 失败后 10 秒重试
                mHandler.postDelayed({
                    getCommentConfig(fromBtnClick)
                }, 10000)
                infoSelf("获取app配置失败" + it)
            }
            request {
                mRepository.getAppConfig2()
            }
        }
    }

    /**
     * isLoadMore 为 true 时结果写入 moreComments，否则刷新 pageInfo 和 comments
     */
    fun getComments(voiceId: String, isLoadMore: Boolean) {
        // For a refresh the cursor is emptied; if the last page returned "abc", a load-more
        // request sends "abc".
        var performance = this.performance
        if (!isLoadMore) {
            performance = ""
        }
        quickLaunch<PageInfo<List<Comment>>> {
            onSuccess {
                if (!isLoadMore) {
                    this@CommentViewModel.pageInfo.value = it
                }
                if (isLoadMore) {
                    this@CommentViewModel.moreComments.value = it?.data ?: arrayListOf()
                } else {
                    this@CommentViewModel.comments.value = it?.data ?: arrayListOf()
                }

                // A response without performance leaves the cursor empty, so the next load-more
                // sends "".
                this@CommentViewModel.performance = it?.performance ?: ""
                infoSelf(
                    "getComments success size = ${
                        it?.data?.size ?: null
                    },isLoadMore=${isLoadMore},request performance = $performance,return performance = ${it?.performance} ")

            }
            onFail {
                debugSelf("getComments Failed$it")
                // pageInfo is cleared on every failure, including load-more failures.
                pageInfo.value = null
                if (isLoadMore) {
                    this@CommentViewModel.moreComments.value = null
                } else {
                    this@CommentViewModel.comments.value = null
                }
                EventPoster.postNetworkError("COMMENT")
            }
            request {
                mRepository.getComments2(voiceId, performance)
            }
        }
    }


}
