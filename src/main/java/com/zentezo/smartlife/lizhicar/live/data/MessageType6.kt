package com.zentezo.smartlife.lizhicar.live.data

/**
 * Header fields override IRtmMessage; the payload sits in data as MsgContent6.
 */
data class MessageType6(
    override val reqId: String,
    override val reqTime: String,
    override val msgType: Int,
    override val bizType: Int,
    override val channelId: String,
    val data: MsgContent6
) : IRtmMessage
