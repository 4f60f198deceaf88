/*
 * Implements IRtmMessage with the shared envelope fields and a typed MsgContent2 payload.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType2(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent2
) : IRtmMessage
// 上麦加入麦克风
