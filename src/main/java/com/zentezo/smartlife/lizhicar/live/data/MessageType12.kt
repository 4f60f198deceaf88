/*
 * Holds the shared message envelope fields plus a payload typed Any, which callers must cast
 * before use.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType12(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: Any
) :IRtmMessage
// 会前准备就绪成功通知
