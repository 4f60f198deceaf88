package com.zentezo.smartlife.lizhicar.live.data

/**
 * 操作用户发言状态
 * @param lizhiUid 用户id
 * @param speakState 发言状态
 */
data class MsgContent8(val lizhiUid: Long, val speakState: Int)
