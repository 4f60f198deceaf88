/*
 * Pairs an apply identifier with its name; holds data only.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class ApplyItem(
    val applyId: Long,
    val name: String
)
