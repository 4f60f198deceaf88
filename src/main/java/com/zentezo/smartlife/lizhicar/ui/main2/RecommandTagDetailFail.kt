/*
 * Failure callback for a recommendation-tag detail request. It reports failure to the result
 * callback with an empty list, the tag and an empty performance, then logs the error text.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.Logger2

internal class RecommandTagDetailFail(
    private val result: ((success: Boolean, list: List<RecommandItem>, tag: String, performance: String) -> Unit)?,
    private val tag: String
) : (String) -> Unit {

    override fun invoke(e: String) {
        result?.invoke(false, arrayListOf(), tag, "")
        Logger2.error("getRecommendTagsDetail", "getRecommandTagDetail,tag=$tag,e=$e")
    }

}
