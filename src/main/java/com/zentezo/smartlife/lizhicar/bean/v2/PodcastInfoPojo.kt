package com.zentezo.smartlife.lizhicar.bean.v2

//播客信息
data class PodcastInfoPojo(
    var podcastId: String = "",
    var status: Int = 0,
    var name: String = "",
    var coverFile: String = "",
    var shortIntro: String = "",
    var intro: String = "",
    var subscriptionType: Int = 0,
    var finished: Int = 0,//是否完结
    var totalFollowNum: Int = 0,
    var followTimestamp: Long = 0,//订阅时间
    var isFollow: Boolean,
    var authors: List<AuthorPojo> = ArrayList(),
    var voices: List<VoiceInfoPojo> = ArrayList()//声音列表
)
