/*
 * Close payload; its channelId is a Long, unlike the envelopes' String channelId.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent18(
    val channelId: Long,
    val closeType: Int,
    val closeReason: String,
    val closeTitle: String
)
