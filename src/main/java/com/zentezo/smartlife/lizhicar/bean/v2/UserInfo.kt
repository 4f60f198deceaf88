package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 登陆返回参数
 */
data class UserInfo(
    val userId: String,
    val sessionKey: String,
    val loginTimeStamp: String,
)
