/*
 * Wires one tag-detail load onto an Execute. A success handler and a failure handler that share
 * the same callback and tag are attached. Then the request, which calls the view model's
 * repository with the tag and performance value, is handed over.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RecommandTagDetailLaunch(
    private val result: ((Boolean, List<RecommandItem>?, String, String) -> Unit)?,
    private val tag: String,
    private val viewModel: MainViewModel2,
    private val performance: String
) : (BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>) -> Unit {
    override fun invoke(quickLaunch: BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>) {
        // Both handlers are attached before request is called.
        quickLaunch.onSuccess(RecommandTagDetailSuccess(quickLaunch, result, tag))
        quickLaunch.onFail(RecommandTagDetailFailure(result, tag, quickLaunch))
        quickLaunch.request(RecommandTagDetailRequest(viewModel, tag, performance))
    }
}
