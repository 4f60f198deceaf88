package com.zentezo.smartlife.lizhicar.bean.live

// 用户联麦状态事件
data class UserChannel(
    val channelId: Long,
    val speakState: Int
)
