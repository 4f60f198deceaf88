/*
 * Carries a hot-podcast card's title, subtitle and cover, plus podcast data that may be null.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class HotPodcastResp(
    val title :String,
    val subTitle :String,
    val cover :String,
    val podcastData :PodcastInfoPojo?
)
