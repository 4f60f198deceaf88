/*
 * Receives a finished tag page load and stores it in two places. The screen's recommandItems
 * LiveData always gets the list. The list also seeds RecommendCache's next-page data and cursor
 * for that tag, but only if the load worked and the cache holds nothing yet for the tag.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.Logger2

private class RequestCategoryDetailCallback(
    private val vm: CategoryDetailVM,
    private val tag: String
) : (Boolean, List<RecommandItem>?, String, String) -> Unit {
    override fun invoke(
        successful: Boolean,
        datalist: List<RecommandItem>?,
        requestTag: String,
        performance: String
    ) {
        // Set before any check, so a failed load pushes null to observers.
        vm.recommandItems.value = datalist
        Logger2.infoSelf(
            vm,
            "preLoadTagInfo getRecommandTagDetail success=$successful,datalist size = ${datalist?.size},tag=$tag"
        )
        if (successful && datalist != null && datalist.isNotEmpty()) {
            // Only seeds an empty cache entry; data already cached for requestTag is never
            // overwritten.
            if (RecommendCache.getCurrentTagData(requestTag).isEmpty()) {
                RecommendCache.putNextPageData(requestTag, datalist.toMutableList())
                RecommendCache.putNextPerformance(requestTag, performance)
            }
        } else {
            Logger2.warnSelf(vm, "preLoadTagInfo,$requestTag 暂无节目")
        }
    }
}
