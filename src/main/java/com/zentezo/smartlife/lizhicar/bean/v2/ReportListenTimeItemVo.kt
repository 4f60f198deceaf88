/*
 * One listen-time entry; clientTimestamp defaults to the creation time in epoch milliseconds, as
 * text.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class ReportListenTimeItemVo(
    var podcastId: String,
    var voiceId: String,
    var listenSeconds: Int,
    var clientTimestamp: String = System.currentTimeMillis().toString(),
    var processSecond: Int = 0 //播放进度
)
