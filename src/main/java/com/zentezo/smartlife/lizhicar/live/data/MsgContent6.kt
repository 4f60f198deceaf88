/*
 * Data type for MessageType6's payload: a Long userId and non-null title.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent6(
    val userId: Long,
    val title: String
)
