package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 上报音频收听时间
 */
data class ReportListenTimeRequestVo(
    var list: List<ReportListenTimeItemVo>)
