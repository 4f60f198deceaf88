/*
 * Payload whose targetUser and rollingMsgContent may be null, so readers must handle absence.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent15(
    val rollingMsgType: Int,
    val targetUser: TargetUser?,
    val rollingMsgContent: String?
)
