/*
 * Envelope matching MessageType6's fields, but its data payload is typed as MsgContent8.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MessageType8(
    val reqId: String,
    val reqTime: String,
    val msgType: Int,
    val bizType: Int,
    val channelId: String,
    val data: MsgContent8
) : IRtmMessage
