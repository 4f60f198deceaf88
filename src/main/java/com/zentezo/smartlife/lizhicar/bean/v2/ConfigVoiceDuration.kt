package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 语音时长限制
 * @param{duration}  时长
 * @param{type}  服务器下发的类型
 *
 * */
data class ConfigVoiceDuration(val duration: Long, override val type: Int) : INormalConfig
