/*
 * Handles a failed subscription-list request: logs the error against its Execute and reports
 * failure to the optional listener with an empty list.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class SubscribeListFailCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<PodcastInfoPojo>>>,
    private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?,
    private val tag: String,
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "getSubscribeList,e=$it")
        // Performance is an empty string here, unlike the NO_MORE_PAGE marker used on success, and
        // the list is a fresh ArrayList the listener may mutate.
        result?.invoke(false, arrayListOf(), tag, "")
    }
}
