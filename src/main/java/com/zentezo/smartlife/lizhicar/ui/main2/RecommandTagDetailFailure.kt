/*
 * Failure handler for the tag-detail request: it reports failure to the caller's callback with no
 * items and the tag, then logs the error message against the Execute it was built with.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RecommandTagDetailFailure(
    private val result: ((Boolean, List<RecommandItem>?, String, String) -> Unit)?,
    private val tag: String,
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<RecommandTag>>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // A null callback is skipped, and the page-value slot is left empty.
        result?.invoke(false, null, tag, "")

        Logger2.errorSelf(execute,"getRecommandTagDetail,tag=$tag,e=$it")
    }
}
