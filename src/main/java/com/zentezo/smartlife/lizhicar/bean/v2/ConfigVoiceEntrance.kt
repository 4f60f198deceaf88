package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 语音入口配置
 * @param{isOpenMicro}  是否开启麦克风入口
 * @param{isOpenMediaMicro}  是否开启车辆麦克风混音入口
 * @param{isOpenLive} 直播入口开关
 * @param{playerName} 播放器名称
 * @param{liveSecretKey} 安全密钥
 * @param{type}  服务器下发的类型
 *
 * */
data class ConfigVoiceEntrance(
    val isOpenMicro: Boolean,
    val isOpenMediaMicro: Boolean,
    val isOpenLive: Boolean?,
    val playerName: String?,
    val liveSecretKey: String,
    override val type: Int
) : INormalConfig
