package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * app版本号相关
 */
data class Version(
    var version:String,
    var isNeedUpd:Boolean,
    var updDescription:String,
    var channelId:String,
    var isLatestVersion:Boolean = true,
    var latestVersion:String
)
