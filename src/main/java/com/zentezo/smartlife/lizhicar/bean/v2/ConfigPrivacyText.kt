package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 隐私数据
 * @param{service}  用户协议
 * @param{privacy}  隐私协议
 * @param{type}  服务器下发的类型
 *
 * */
data class ConfigPrivacyText(val service: String, val privacy: String, override val type: Int) :
    INormalConfig
