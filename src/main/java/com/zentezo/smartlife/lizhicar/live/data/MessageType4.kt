/*
 * Carries a MsgContent4 payload alongside msgType and bizType, which stay raw Int codes.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType4(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent4
) : IRtmMessage
// game状态改变
