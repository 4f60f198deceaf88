/*
 * Fetches one page of an anchor's programs and turns each returned voice into a RecommandItem
 * keyed by the anchor id. It hands the list to the result callback together with the cursor for
 * the next page. On failure, the callback gets an empty list and an empty cursor.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

private class PodCastProgramsBlock(
    private val requestTag: String,
    private val result: ((success: Boolean, list: List<RecommandItem>, tag: String, performance: String) -> Unit)?,
    private val anchorId: String,
    val loader: NextPageLoader,
    private val performance: String
) : (BaseViewModel<LizhiRepository>.Execute<PageInfo<List<VoiceInfoPojo>>>) -> Unit {

    override fun invoke(quickLaunch: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<VoiceInfoPojo>>>) {
        // 设置请求数据成功，执行逻辑
        quickLaunch.onSuccess {
            val size = it?.data?.size ?: 0
            // The page's performance is passed on only when it is non-empty, the page has items
            // and isLastPage is exactly false; a null isLastPage counts as the last page. Example:
            // "abc", 10 items, isLastPage false gives "abc"; the same page with 0 items gives
            // "NO_MORE_PAGE".
            val nextPerformance = if (!it?.performance.isNullOrEmpty() && size != 0 && it?.isLastPage == false) {
                it.performance ?: kotlin.run { "" }
            } else "NO_MORE_PAGE"
            Logger2.infoSelf(
                quickLaunch,
                "getPodCastPrograms Success,size=$size," +
                        "requestTag=$requestTag,performance=${it?.performance},nextPerformance=$nextPerformance"
            )
            val list = arrayListOf<RecommandItem>()
            // Every item gets the anchor id as its podcastId, not an id from the voice itself.
            val finalTag = anchorId
            it?.data?.forEach { podcastInfoPojo ->
                val item = RecommandItem(
                    podcastId = finalTag,
                    name = podcastInfoPojo.name,
                    coverFile = "",
                    shortIntro = "",
                    intro = "",
                    voiceInfo = podcastInfoPojo,
                    isFollow = false,
                    totalNum = it.totalNum
                )
                // Skips any item that equals one already in the list, by RecommandItem's equals,
                // so repeats within one page are added once.
                if (!list.contains(item)) {
                    list.add(item)
                }
            }
            result?.invoke(true, list, requestTag, nextPerformance)
        }
        // 设置请求失败（包含http请求失败和后台返回出错）
        quickLaunch.onFail { e ->
            Logger2.errorSelf(quickLaunch, "getPodCastPrograms e=$e")
            // Failure reports an empty performance, which differs from the "NO_MORE_PAGE" marker
            // used on success.
            result?.invoke(false, arrayListOf(), requestTag, "")
        }
        // 发起请求
        quickLaunch.request { loader.mRepository.getPodCastPrograms(anchorId, performance) }
    }


}
