/*
 * Wraps an optional four-argument listener as a function object of the same shape, so invoking it
 * forwards every argument unchanged.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem

internal class LoadNextPageCallback1(
    private val result: ((isSuccess: Boolean, list: MutableList<RecommandItem>, tag: String, performance: String) -> Unit)?,
)  : (Boolean, MutableList<RecommandItem>, String, String) -> Unit {
    override fun invoke(
        isSuccess: Boolean,
        list: MutableList<RecommandItem>,
        tag: String,
        performance: String,
    ) {
        // When no listener was supplied, the call does nothing and the list is simply dropped.
        result?.invoke(isSuccess, list, tag, performance)
    }
}
