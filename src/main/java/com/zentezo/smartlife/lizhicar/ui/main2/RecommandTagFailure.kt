/*
 * Failure handler for the recommended-tag request. With no network it falls back to the tags that
 * PreOptionCache holds. On one specific network-error message it also shows those cached tags and
 * schedules a new tag request through the view model's handler.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RecommandTagFailure(
    private val execute: BaseViewModel<LizhiRepository>.Execute<List<RecommandTag>>,
    private val viewModel: MainViewModel2,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Only a known context that reports no connection takes this branch; a null context falls
        // through to the message check.
        if (MainApplication.getContext()?.let { it.isNetworkConnected() } == false) {
            Logger2.errorSelf(execute,"getRecommandTag,network unAvailable")
            viewModel.recommandTagLiveData.value = PreOptionCache.loadTags()

            return
        }
        Logger2.errorSelf(execute,"getRecommandTag,e=$it")
        // Any other message is only logged.
        if (it == "网络异常，请稍后重试") {
            viewModel.recommandTagLiveData.value = PreOptionCache.loadTags()
            viewModel.mHandler.postDelayed({
                viewModel.getRecommandTag()
            }, 5000)
        }
    }
}
