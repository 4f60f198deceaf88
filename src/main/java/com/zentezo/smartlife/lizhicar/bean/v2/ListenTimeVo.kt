/*
 * Holds listening time as display hours and minutes, plus raw total seconds.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class ListenTimeVo(
    val totalShowHours: Int,
    val totalShowMinutes: Int,
    val totalSeconds: Long
)
