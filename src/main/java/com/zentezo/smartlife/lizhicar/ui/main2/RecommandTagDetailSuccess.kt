/*
 * Success handler for the tag-detail request. It turns each returned podcast into a RecommandItem
 * that carries one chosen voice, skipping podcasts with no voices. It hands the list to the
 * caller's callback along with the tag and the next page value. A null page still reports success,
 * with an empty list and the no-more-page marker.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.PlayProgressCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RecommandTagDetailSuccess(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>,
    private val result: ((Boolean, List<RecommandItem>?, String, String) -> Unit)?,
    private val tag: String
) : (PageInfo<RecommandTag>?) -> Unit {
    override fun invoke(it: PageInfo<RecommandTag>?) {
        val items = mutableListOf<RecommandItem>()

        // dataSize counts every podcast, including those skipped below for having no voices, so a
        // page of voiceless podcasts gives no items but can still pass on a next page value.
        val dataSize = it?.data?.podcasts?.size ?: 0
        Logger2.infoSelf(execute,
            "getRecommandTagDetail success size = ${it?.data?.podcasts?.size},it?.performance = ${it?.performance},isLastPage=${it?.isLastPage}")
        it?.data?.podcasts?.forEach { podcastInfoPojo ->
            if (podcastInfoPojo.voices.size == 0) {
                Logger2.errorSelf(execute,
                    "getRecommandTagDetail 没有返回节目，tag=$tag,podcastInfoPojo.name=${podcastInfoPojo.name}")
            } else {
                // last voice passing the play-progress check, otherwise the first voice
                var listenedVoice = podcastInfoPojo.voices[0]
                // Example: voices A, B and C with A and B marked play-ended gives B; if none is
                // marked, A is kept.
                podcastInfoPojo.voices.forEach { listenedVoice = if (PlayProgressCache.isPlayEnd(it.voiceId)) it else listenedVoice }

                val recommandItem = RecommandItem(
                    podcastId = podcastInfoPojo.podcastId,
                    name = podcastInfoPojo.name,
                    coverFile = podcastInfoPojo.coverFile,
                    shortIntro = podcastInfoPojo.shortIntro,
                    intro = podcastInfoPojo.intro,
                    voiceInfo = listenedVoice,
                    isFollow = podcastInfoPojo.isFollow,
                )
                // The duplicate check uses RecommandItem equality, so identical entries on one
                // page appear once.
                if (!items.contains(recommandItem)) {
                    items.add(recommandItem)
                }
            }
        }

        // The page value is NO_MORE_PAGE when performance is null or empty, no podcasts came back,
        // or isLastPage is true. For example, performance p2 with five podcasts and isLastPage
        // false passes p2.
        result?.invoke(true,
            items,
            tag,
            if (it?.performance.isNullOrEmpty() || dataSize == 0 || it?.isLastPage == true) "NO_MORE_PAGE" else it?.performance
                ?: "")
    }
}
