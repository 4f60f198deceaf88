/*
 * Payload holding a list of RtcUser entries, which may be empty.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent4(
    val userList: List<RtcUser>
)
