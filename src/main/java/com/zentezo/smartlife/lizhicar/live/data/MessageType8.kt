package com.zentezo.smartlife.lizhicar.live.data

/**
 * Same header as MessageType6, but data carries a MsgContent8 payload.
 */
data class MessageType8(
    override val reqId: String,
    override val reqTime: String,
    override val msgType: Int,
    override val bizType: Int,
    override val channelId: String,
    val data: MsgContent8
) : IRtmMessage
