/*
 * Play, comment and like counts for a voice, each starting at zero.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class VoiceStatInfoPojo(
    var playCount: Int = 0,
    var commentCount: Int = 0,
    var likeCount: Int = 0
)
