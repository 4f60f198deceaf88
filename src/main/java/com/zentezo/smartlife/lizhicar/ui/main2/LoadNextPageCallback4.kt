/*
 * Function-typed wrapper around an optional listener; calling it hands the same success flag, item
 * list, tag and performance string onward.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem

internal class LoadNextPageCallback4(private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?) :
    (Boolean, MutableList<RecommandItem>, String, String) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        list: MutableList<RecommandItem>,
        tag: String,
        performance: String,
    ) {
        // Nothing happens here when the wrapped listener is null.
        result?.invoke(isSuccess, list, tag, performance)
    }
}
