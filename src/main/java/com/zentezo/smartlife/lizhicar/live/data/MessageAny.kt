package com.zentezo.smartlife.lizhicar.live.data

/**
 * data is typed Any, so its runtime type must be checked before use.
 */
data class MessageAny(
    val reqId: String,  // 请求 ID
    val reqTime: String,            // 请求时间
    val msgType: Int,       // 消息类型
    val bizType: Int,       // 业务类型
    val channelId: String,            // 频道 ID
    val data: Any                  // 消息体
) : IRtmMessage
