/*
 * Holds general configuration with defaults: a video cache count of three and three recommendation
 * tag names.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class NormalConfigType3(
    var service: String = "",
    var privacy: String = "",
    var videoCacheSize: Int = 3,//视频组件的缓存，用于提前加载视频时下载的xx条视频
    var recommandTagName: String = "热门",
    var recommandWeeklyTagName: String = "",
    var recommandNewPodcastTagName: String = "新播客推荐",
)
