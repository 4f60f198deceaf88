package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 响应中 res字段中的内容
 */
data class UserInfoRespData(val userInfo: UserInfoDetail?, val userStat: UserStat?)
