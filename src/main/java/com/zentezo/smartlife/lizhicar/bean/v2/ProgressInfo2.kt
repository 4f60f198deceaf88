/*
 * Data holder pairing a progress value and duration strings with podcast and voice identifiers and
 * display text.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * Every field has a default, so a no-argument call builds an instance with zeros and empty
 * strings.
 */
data class ProgressInfo2(
    var progress: Int = 0,
    var startDuration: String = "",
    var endDuration: String = "",
    var url: String = "",
    var podcastId: String = "",
    var voiceId: String = "",
    var name: String = "",
    var shortIntro: String = "",
    var coverFile: String = "",
    var podcastName: String = ""
)
