/*
 * Handles a failed history-list request by logging the error, then reporting failure with an empty
 * list, the request's tag and an empty next-page value.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class HistoryListFailHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<HistoryItem>>>,
    private val result: ((success: Boolean, items: List<RecommandItem>, tag: String, nextPage: String) -> Unit)?,
    private val tag: String,
) : (String) -> Unit {
    override fun invoke(error: String) {
        Logger2.errorSelf(execute, "getHistoryList e=$error")
        // An empty next page here differs from the NO_MORE_PAGE marker that the success handler
        // sets.
        result?.invoke(false, arrayListOf(), tag, "")
    }
}
