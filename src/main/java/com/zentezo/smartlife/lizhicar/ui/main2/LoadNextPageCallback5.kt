/*
 * Lets a possibly null next-page listener be passed where a non-null function is required,
 * relaying each argument as received.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem

internal class LoadNextPageCallback5(    private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?,
) :
    (Boolean, MutableList<RecommandItem>, String, String) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        list: MutableList<RecommandItem>,
        tag: String,
        performance: String,
    ) {
        // With no listener, this call has no effect.
        result?.invoke(isSuccess, list, tag, performance)
    }
}
