/*
 * Payload with one ApplyItem plus a separate applyCount, which is not derived from it.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent2(
    val applyItem: ApplyItem,
    val applyCount: Int
)
