package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.PlayProgressCache
import com.zentezo.smartlife.lizhicar.ext.Logger2

private class RecommandTagDetailSuccess(
    private val tag: String,
    private val result: ((success: Boolean, list: List<RecommandItem>, tag: String, performance: String) -> Unit)?
) : (PageInfo<RecommandTag>?) -> Unit {

    override fun invoke(it: PageInfo<RecommandTag>?) {
        val arrayList = arrayListOf<RecommandItem>()
        // This counts podcasts before the ones without voices are dropped. A page whose podcasts
        // all lack voices still counts as non-empty for paging.
        val requestSize = it?.data?.podcasts?.size ?: 0
        Logger2.info(
            "getRecommendTagsDetail", "getRecommandTagDetail tag=$tag," +
                    "success size = ${it?.data?.podcasts?.size}," +
                    "it?.performance = ${it?.performance},isLastPage=${it?.isLastPage}"
        )

        it?.data?.podcasts?.forEach { podcastInfoPojo ->
            if (podcastInfoPojo.voices.size == 0) {
                Logger2.error(
                    "getRecommendTagsDetail",
                    "getRecommandTagDetail 没有返回节目，tag=$tag,podcastInfoPojo.name=${podcastInfoPojo.name}"
                )
                // A podcast with no voices adds no item.
                return@forEach
            }
            var onWeightVoiceInfo = podcastInfoPojo.voices[0]
            // This keeps the last voice whose play has ended, or else the first voice. With voices
            // A, B and C where A and B have ended, it picks B.
            podcastInfoPojo.voices.forEach { voiceInfo ->
                if (PlayProgressCache.isPlayEnd(voiceInfo.voiceId)) {
                    onWeightVoiceInfo = voiceInfo
                }
            }
            val item = RecommandItem(
                podcastId = podcastInfoPojo.podcastId,
                name = podcastInfoPojo.name,
                smallImage = podcastInfoPojo.coverFile,
                shortIntro = podcastInfoPojo.shortIntro,
                intro = podcastInfoPojo.intro,
                onWeightVoiceInfo = onWeightVoiceInfo,
                followStatus = podcastInfoPojo.isFollow
            )
            if (!arrayList.contains(item)) {
                arrayList.add(item)
            }
        }
        // This uses the same rule as the podcast programs list, so an empty page or a null
        // isLastPage ends paging.
        val newPerformance = if (!it?.performance.isNullOrEmpty() && requestSize != 0 && it?.isLastPage == false) {
            it?.performance ?: kotlin.run { "" }
        } else "NO_MORE_PAGE"
        result?.invoke(true, arrayList, tag, newPerformance)
    }

}
