/*
 * Turns a history page into RecommandItems through the loader's mapHistoryItems, then reports them
 * with success true, the tag and the next-page value.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class HistoryListSuccessHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<HistoryItem>>>,
    private val loader: NextPageLoader,
    private val result: ((success: Boolean, items: List<RecommandItem>, tag: String, nextPerformance: String) -> Unit)?,
    private val tag: String,
) : (PageInfo<List<HistoryItem>>?) -> Unit {
    override fun invoke(info: PageInfo<List<HistoryItem>>?) {
        val dataSize: Int = info?.data?.size ?: 0
        Logger2.infoSelf(execute, "getHistoryList Success,size=$dataSize")
        val nextPerformance = info?.performance
        // nextPage is NO_MORE_PAGE when performance is null or empty, the page has no items, or
        // isLastPage is true; otherwise it is the performance value. For example, performance "p2"
        // with 10 items and isLastPage false gives "p2".
        val nextPage =
            if (nextPerformance.isNullOrEmpty() || dataSize == 0 || info?.isLastPage == true) "NO_MORE_PAGE" else info?.performance
                ?: ""
        // A null info is passed on to mapHistoryItems as it is.
        val list = loader.mapHistoryItems(info)
        result?.invoke(true, list, tag, nextPage)
    }
}
