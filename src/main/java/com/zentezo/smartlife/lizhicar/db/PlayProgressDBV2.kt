/*
 * LitePal-persisted record of playback progress for one voice of a podcast, with its url, duration
 * bounds and finished flag.
 */
package com.zentezo.smartlife.lizhicar.db

import org.litepal.crud.LitePalSupport

class PlayProgressDBV2 : LitePalSupport() {
    var progress: Int = 0//播放进度值
    var podcastId: String = ""//节目id
    var voiceId: String = ""//声音id
    var startDuration: String = ""//播放开始时长
    var endDuration: String = ""//播放结束时长
    var url: String = ""//播放url
    var playFinish: Boolean = false//播放是否结束
}
