/*
 * Carries the request id, request time, type codes and channel id, with a MsgContent13 payload.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType13(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent13
) :IRtmMessage
// 房主挂断与跳过嘉宾
