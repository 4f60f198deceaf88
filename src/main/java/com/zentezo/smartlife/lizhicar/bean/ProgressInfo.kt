/*
 * Mutable playback record; every field has a default, so it can be built empty.
 */
package com.zentezo.smartlife.lizhicar.bean

data class ProgressInfo(
    var progress: Int = 0,          // 进度
    var startDuration: String = "",  // 开始时间
    var endDuration: String = "",    // 结束时间
    var url: String = "",            // 地址
    var radioId: Long = 0L,         // 电台id
    var programId: Long = 0L        // 节目id
)
