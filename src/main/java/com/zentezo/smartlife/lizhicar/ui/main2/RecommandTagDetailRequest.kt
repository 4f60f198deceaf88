/*
 * Suspend request block that asks the view model's repository for the recommended-tag detail page
 * of one tag, passing the performance value through. It returns the response unchanged for the
 * Execute handlers.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import kotlinx.coroutines.CoroutineScope

class RecommandTagDetailRequest(
    private val viewModel: MainViewModel2,
    private val tag: String,
    private val performance: String
) : suspend CoroutineScope.() -> IBaseResponse<PageInfo<RecommandTag>?> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<PageInfo<RecommandTag>?> =
        viewModel.mRepository.getRecommendTagsDetail(tag, performance)
}
