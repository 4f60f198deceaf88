package com.zentezo.smartlife.lizhicar.live.data

/**
 * Same envelope as MessageAny, with data typed as MsgContent6.
 */
data class MessageType6(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent6
) : IRtmMessage
