/*
 * Turns a successful subscription-list response into a listener call: it counts the returned
 * podcasts, decides the next-page token, converts the page into RecommandItem entries through the
 * loader, and reports success with the given tag.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class SubscribeListSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<PodcastInfoPojo>>>,
    private val loader: NextPageLoader,
    private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?,
    private val tag: String,
) : (PageInfo<List<PodcastInfoPojo>>?) -> Unit {
    override fun invoke(info: PageInfo<List<PodcastInfoPojo>>?) {
        // A null info or null data both count as size 0.
        val infoListSize = info?.data?.size ?: 0
        Logger2.infoSelf(execute, "getCollectionList Success,size=$infoListSize")
        // NO_MORE_PAGE is chosen when performance is null or empty, the page is empty, or
        // isLastPage is true; for example 10 items with performance "p2" and isLastPage false
        // yields "p2".
        val pagePerformance =
            if (info?.performance.isNullOrEmpty() || infoListSize == 0 || info?.isLastPage == true) {
                "NO_MORE_PAGE"
            } else {
                info?.performance ?: ""
            }
        val list = loader.buildPodcastItems(info).toMutableList()

        result?.invoke(true, list, tag, pagePerformance)
    }
}
