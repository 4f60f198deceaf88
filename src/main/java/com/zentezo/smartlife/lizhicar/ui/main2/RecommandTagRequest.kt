/*
 * Suspend request block that asks the view model's repository for the recommended tag list and
 * returns the response unchanged for the Execute handlers.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import kotlinx.coroutines.CoroutineScope

class RecommandTagRequest(private val viewModel: MainViewModel2) :
    suspend CoroutineScope.() -> IBaseResponse<List<RecommandTag>> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<List<RecommandTag>> =
        viewModel.mRepository.getRecommendTags()
}
