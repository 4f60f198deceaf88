/*
 * Data class with the shared envelope fields, whose generated copy and equals include the
 * MsgContent3 payload.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType3(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent3
) : IRtmMessage
// 下麦离开麦克风
