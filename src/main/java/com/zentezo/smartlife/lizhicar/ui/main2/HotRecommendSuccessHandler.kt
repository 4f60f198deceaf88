/*
 * Flattens a page of podcasts into RecommandItems, one per voice, each carrying its podcast's id,
 * name, cover, intros and follow state. It then reports them with success true and the next-page
 * value.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class HotRecommendSuccessHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<PodcastInfoPojo>>>,
    private val result: ((success: Boolean, items: List<RecommandItem>, tag: String, nextPerformance: String) -> Unit)?,
    private val requestTag: String,
) : (PageInfo<List<PodcastInfoPojo>>?) -> Unit {
    override fun invoke(info: PageInfo<List<PodcastInfoPojo>>?) {

        // dataSize counts podcasts, not items. Two podcasts with three voices each give dataSize 2
        // but six items, and a podcast with no voices adds nothing.
        val dataSize: Int = info?.data?.size ?: 0
        Logger2.infoSelf(
            execute,
            "getRecommandList onSuccess: dataSize=$dataSize,nextPerformance=${info?.performance}"
        )

        val list = ArrayList<RecommandItem>()
        info?.data?.forEach { podcastPojo ->
            podcastPojo.voices.forEach {
                val item = RecommandItem(
                    podcastPojo.podcastId,
                    podcastPojo.name,
                    podcastPojo.coverFile,
                    podcastPojo.shortIntro,
                    podcastPojo.intro,
                    it,
                    podcastPojo.isFollow
                )
                // Duplicates are dropped through RecommandItem's equals, using a linear contains
                // check for each voice.
                if (!list.contains(item)) {
                    list.add(item)
                }
            }
        }
        // Unlike the history handler, isLastPage is not checked here; only an empty performance or
        // an empty page gives NO_MORE_PAGE.
        val nextPage =
            if (info?.performance.isNullOrEmpty() || dataSize == 0) "NO_MORE_PAGE" else info?.performance
                ?: ""
        result?.invoke(true, list, requestTag, nextPage)
    }
}
