/*
 * Immutable payload pairing a Long applyId with a non-null String name.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent3(
    val applyId: Long,
    val name: String
)
