/*
 * Wraps a single MsgContent18 payload in the envelope, and data-class equality compares all six
 * fields.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType18(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent18
):IRtmMessage
// 房主拒绝嘉宾的mic_invite请求
