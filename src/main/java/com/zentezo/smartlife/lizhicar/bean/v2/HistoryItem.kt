package com.zentezo.smartlife.lizhicar.bean.v2

/**
 *  Describe :历史播放/收藏
 */
data class HistoryItem(
    var id: String = "",
    var voiceId: String = "",
    var podcastId: String = "",
    var voiceName: String = "",
    var podcastName: String = "",
    var voiceCover: String = "",
    var voiceStreamUrl: String = "",
    var isMark: Boolean = false,
    //是否已购买
    var hadBuy: Boolean? = null,
    // 是否已付费 0-否；1-是；
    var type: Int = 0,
    var duration : String = ""
){

    // 付费音频
    val isNotFree: Boolean
        get() = type != 0

}
