/*
 * Bundles the listen-time report interval, which defaults to 60, with the rolling-area default
 * text and agora app ID.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class LzConfig(

    /**
     * 上报听书时长间隔时间
     */
    var listenTimeReportPeriod: Int = 60,
    /**
     * 滚动区域默认字符串
     */
    val defaultRollingMsg: String,

    /**
     * agora AppId
     */
    val agoraAppId: String
)
