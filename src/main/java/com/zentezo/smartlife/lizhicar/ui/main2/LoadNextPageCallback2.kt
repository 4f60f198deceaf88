/*
 * Holds an optional next-page listener and exposes it as a plain function value that passes
 * success flag, list, tag and performance through.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem

internal class LoadNextPageCallback2(
    private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?,
) :
    (Boolean, MutableList<RecommandItem>, String, String) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        list: MutableList<RecommandItem>,
        tag: String,
        performance: String,
    ) {
        // A null listener turns the call into a no-op.
        result?.invoke(isSuccess, list, tag, performance)
    }
}
