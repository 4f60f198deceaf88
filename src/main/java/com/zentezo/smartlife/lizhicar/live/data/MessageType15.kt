/*
 * Uses the same envelope shape, but data holds a mutable list of MsgContent15 entries, which may
 * be empty.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType15(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MutableList<MsgContent15>
) :IRtmMessage
// 房主接听后的信息
