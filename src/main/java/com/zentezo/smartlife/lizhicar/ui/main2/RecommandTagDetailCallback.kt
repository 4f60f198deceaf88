/*
 * Configures an Execute request for one recommendation tag's detail: it installs success and fail
 * handlers built with this callback's tag and listener, then supplies the repository call as the
 * request body.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class RecommandTagDetailCallback(
    private val tag: String,
    private val result: ((isSuccess: Boolean, list: List<RecommandItem>?, tag: String, performance: String) -> Unit)?,
    private val loader: NextPageLoader,
    private val performance: String,
) : (BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>) -> Unit {
    override fun invoke(quickLaunch: BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>) {
        quickLaunch.apply {
            // Both handlers share the same tag and listener, so either outcome reaches the same
            // caller.
            onSuccess(RecommandTagDetailSuccess(this, result, tag))
            onFail(RecommandTagDetailFail(result, tag))
            request {
                // The tag and performance strings captured at construction are passed unchanged to
                // the repository.
                loader.mRepository.getRecommendTagsDetail(tag, performance)
            }
        }
    }
}
