/*
 * Preloads recommendation data for up to ten tags into RecommendCache. The counter is a shared
 * Ref.IntRef, so the limit of ten counts requests across every call that passes the same counter.
 * Each tag's detail request caches its result only when that tag has no current data, so a preload
 * does not replace data already present.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.preLoadTagInfo(
    tags: MutableList<RecommandTag>?,
    preLoadCount: Ref.IntRef,
    model: MainViewModel2,
) {
    tags?.forEach {
        val tag = it.name
        // This return exits preLoadTagInfo itself, because forEach is inline; for example,
        // starting at 8 with five tags, two tags are requested and the third one returns.
        if (preLoadCount.element >= 10) {
            return
        }
        debugSelf(
            "preLoadTagInfo,preLoadCount=" + preLoadCount.element + ",tag = " + tag
        )
        preLoadCount.element = preLoadCount.element + 1

        model.getRecommandTagDetail(tag) { getTagDetailSuccess, datalist, requestTag, performance ->
            infoSelf(
                "preLoadTagInfo getRecommandTagDetail success=" + getTagDetailSuccess +
                        ",datalist size = " + (datalist?.size) + ",tag=" + tag
            )
            if (getTagDetailSuccess && !datalist.isNullOrEmpty()) {
                if (RecommendCache.getCurrentTagData(requestTag).isEmpty()) {
                    RecommendCache.putNextPageData(requestTag, datalist.toMutableList())
                    RecommendCache.putNextPerformance(requestTag, performance)
                }
            } else {
                warnSelf(
                    "preLoadTagInfo," + requestTag + " 暂无节目"
                )
            }
        }
        // Blocks the thread for one second after each request is issued.
        Thread.sleep(1000)
    }
}
