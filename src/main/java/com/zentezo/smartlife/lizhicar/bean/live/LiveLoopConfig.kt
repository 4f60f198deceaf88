package com.zentezo.smartlife.lizhicar.bean.live

//保活轮询配置
data class LiveLoopConfig(
    val refreshInterval: Int,
    val enable: Boolean
)
