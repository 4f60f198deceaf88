/*
 * Builds the request for one page of a recommendation tag's podcasts and turns the reply into
 * RecommandItem rows for a callback. Its invoke fills an Execute in three steps: onSuccess,
 * onFail, then request, which calls the repository with the tag and the incoming performance
 * cursor. The callback gets the success flag, the items, the tag and the cursor for the next page.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.PlayProgressCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

private class RecommendTagDetailBlock(
    private val result: ((successful:Boolean, result: List<RecommandItem>?, tag: String, performance: String) -> Unit)?,
    private val tag: String,
    private val vm: CategoryDetailVM,
    private val performance: String,
) : (BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>) -> Unit {

    override fun invoke(execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>) {
        execute.apply {

            onSuccess {
                val result = this@RecommendTagDetailBlock.result
                val datalist: MutableList<RecommandItem> = mutableListOf()
                // Counts the raw podcasts, including ones skipped below for having no voices, so a
                // page whose podcasts are all skipped still keeps its cursor.
                val size = it?.data?.podcasts?.size ?: 0
                Logger2.infoSelf(execute, "getRecommandTagDetail success size = ${it?.data?.podcasts?.size},it?.performance = ${it?.performance},isLastPage=${it?.isLastPage}")
                it?.data?.podcasts?.forEach { podcastInfo ->
                    if (podcastInfo.voices.size == 0) {
                        Logger2.errorSelf(execute, "getRecommandTagDetail 没有返回节目，tag=$tag,podcastInfoPojo.name=${podcastInfo.name}")
                        return@forEach
                    }
                    // pick the last voice that has not been played to the end
                    var voiceInfoPojo = podcastInfo.voices[0]
                    // If every voice is marked played to the end, the first voice is kept.
                    podcastInfo.voices.forEach { voice ->
                        if (!PlayProgressCache.isPlayEnd(voice.voiceId)) {
                            voiceInfoPojo = voice
                        }
                    }

                    val item = RecommandItem(
                        podcastInfo.podcastId,
                        podcastInfo.name,
                        podcastInfo.coverFile,
                        podcastInfo.shortIntro,
                        podcastInfo.intro,
                        voiceInfoPojo,
                        podcastInfo.isFollow
                    )
                    // Duplicates are judged by RecommandItem's equals.
                    if(!datalist.contains(item)) {
                        datalist.add(item)
                    }
                }
                // The next cursor becomes "NO_MORE_PAGE" when the reply's performance is null or
                // empty, it has zero podcasts, or isLastPage is true. With 10 podcasts,
                // performance "p2" and isLastPage false, "p2" is passed on.
                result?.invoke(true, datalist, tag, it?.performance.run { if (this.isNullOrEmpty() || size == 0 || it?.isLastPage == true) {
                    "NO_MORE_PAGE"
                } else {
                    this
                }})

            }

            onFail {
                // On failure the list is null and the cursor is empty.
                result?.invoke(false, null, tag, "")
                Logger2.errorSelf(execute, "getRecommandTagDetail,tag=$tag,e=$it")
            }

            request {
                vm.mRepository.getRecommendTagsDetail(tag, performance)
            }
        }
    }
}
