/*
 * Handles a failed hot-recommend request by logging the error, then reporting failure with a new
 * empty list, the request tag and an empty next-page value, in the same callback shape as the
 * history failure handler.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class HotRecommendFailHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<PodcastInfoPojo>>>,
    private val result: ((success: Boolean, items: List<RecommandItem>, tag: String, nextPage: String) -> Unit)?,
    private val requestTag: String,
) : (String) -> Unit {
    override fun invoke(error: String) {
        Logger2.errorSelf(execute, "getRecommandList,e=$error")
        result?.invoke(false, ArrayList(), requestTag, "")
    }
}
