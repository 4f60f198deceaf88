/*
 * Adapts a nullable next-page listener into a non-null function object whose invoke relays all
 * four arguments untouched.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem

internal class LoadNextPageCallback3(
    private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?,
) :
    (Boolean, MutableList<RecommandItem>, String, String) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        list: MutableList<RecommandItem>,
        tag: String,
        performance: String,
    ) {
        // Safe-call means a missing listener silently ignores the result.
        result?.invoke(isSuccess, list, tag, performance)
    }
}
