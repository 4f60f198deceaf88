/*
 * Runs a collect or uncollect request for one voice and reacts to its outcome. When invoked with
 * an Execute, it registers the success and failure callbacks before starting the request, so both
 * are in place when a result arrives. On success it updates the recommend cache for the voice and
 * the optional item, and shows a message chosen by wantCollect.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager

internal class MarkCollectionAction(
    private val voiceId: String,
    private val wantCollect: Boolean,
    private val item: RecommandItem?,
    private val viewModel: MainViewModel2,
    private val podcastId: String?
) :
    Function1<BaseViewModel<LizhiRepository>.Execute<String>, Unit> {
    override fun invoke(execute: BaseViewModel<LizhiRepository>.Execute<String>) {
        execute.onSuccess {
            RecommendCache.updateHistoryCollection(voiceId, wantCollect)
            item?.let {
                RecommendCache.updateCollection(item, wantCollect)
            }
            execute.showIfNotNull(
                if (wantCollect) {
                    "收藏成功"
                } else {
                    "已取消收藏"
                }
            )
            // Only the voice that is playing now has its collect state pushed to the view model
            // LiveData, its detail reloaded and the media session state set to 1 or 0.
            if (voiceId == viewModel.mCurrentPlayingVoiceId) {
                viewModel.collectLiveData.value = wantCollect
                viewModel.queryPlayingVoiceDetail { _, _ ->
                }
                MediaSessionManager.instance
                    .setCollectionState2(if (wantCollect) 1L else 0L)
            }
        }
        execute.onFail {
            execute.warnSelf(
                "网络异常，请重试"
            )
        }
        execute.request { viewModel.mListRepository.collectProgram2(voiceId, podcastId ?: "", wantCollect) }
    }
}
