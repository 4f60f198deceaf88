package com.zentezo.smartlife.lizhicar.bean.v2

// 直播频道状态
data class PodCastLiveStatus(
    var channelId: String = "",    //频道id
    var title: String = "",    //直播标题
    var status: Int = 0,    //状态
    var liveTime: String = "",    //预约直播时间
    var appointmentCount: Int = 0,    //预约直播数
    var onlineCount: Int = 0,    //在线人数
    var chatCount: Int = 0,    //聊天互动数
    val startTime: Long = 0L,   //开始时间
    val endTime: Long = 0L      //结束时间
)
