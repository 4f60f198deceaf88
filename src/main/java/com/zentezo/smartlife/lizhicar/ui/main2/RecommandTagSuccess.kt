/*
 * Success handler for the recommended-tag request. It publishes the list and stores it through
 * PreOptionCache, which the failure path loads from. Then it logs the size and asks the view model
 * to preload tag info.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RecommandTagSuccess(
    private val viewModel: MainViewModel2,
    private val execute: BaseViewModel<LizhiRepository>.Execute<List<RecommandTag>>
) : (List<RecommandTag>?) -> Unit {
    override fun invoke(list: List<RecommandTag>?) {
        viewModel.recommandTagLiveData.value = list
        PreOptionCache.saveTags(list)
        Logger2.infoSelf(execute,"getRecommandTag success,size=${list?.size}")

        // Preloading is skipped for a null list.
        list?.let { viewModel.preLoadTagInfo(it) }
    }
}
