/*
 * Flat record for one playable voice; every field defaults to empty or zero.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class VoiceItem(
    var voiceId: String = "",
    var voiceIcon: String = "",
    var voiceDuration: Long = 0,
    var voiceStreamUrl: String = "",
    var voiceName: String = "",
    var modifyTime: Long = 0
)
