package com.zentezo.smartlife.lizhicar.live.data

/**
 * Same envelope as MessageAny, with data typed as MsgContent10.
 */
data class MessageType10(
    val reqId: String,  // 请求 ID
    val reqTime: String,            // 请求时间
    val msgType: Int,       // 消息类型
    val bizType: Int,       // 业务类型
    val channelId: String,            // 频道 ID
    val data: MsgContent10                  // 消息体
) : IRtmMessage
