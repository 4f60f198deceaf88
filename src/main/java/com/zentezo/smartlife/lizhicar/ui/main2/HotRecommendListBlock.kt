/*
 * Sets up one hot-recommendation request on the given execute object: it attaches success and fail
 * handlers tied to the caller's result callback and request tag, then starts the request through
 * the loader's repository. Only requestTag reaches the handlers; performance is only forwarded to
 * getRecommandList.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class HotRecommendListBlock(
    private val result: ((success: Boolean, list: List<RecommandItem>, tag: String, performance: String) -> Unit)?,
    private val requestTag: String,
    val loader: NextPageLoader,
    private val performance: String
) :
    (BaseViewModel<LizhiRepository>.Execute<PageInfo<List<PodcastInfoPojo>>>) -> Unit {

    /**
     * Both handlers are attached before request is called, so the outcome of that call has
     * somewhere to go; swapping the order could leave the response unhandled.
     */
    override fun invoke(quickLaunch: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<PodcastInfoPojo>>>) {
        // 设置请求数据成功，执行逻辑
        quickLaunch.onSuccess(
            HotRecommendSuccessHandler(
                execute = quickLaunch,
                result = result,
                requestTag = requestTag
            )
        )
        // 设置请求失败（包含http请求失败和后台返回出错）
        quickLaunch.onFail(
            HotRecommendFailHandler(
                execute = quickLaunch,
                result = result,
                requestTag = requestTag
            )
        )
        // 发起请求
        quickLaunch.request { loader.mRepository.getRecommandList(performance) }
    }

}
