package com.zentezo.smartlife.lizhicar.bean.live

//保活配置
data class LiveKeepAliveLoopConfig(
    val keepAliveLoopConfig: LiveLoopConfig
)
