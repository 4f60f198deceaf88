package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 应用配置
 * @property ttsType TtsType tts引擎
 * @property biaoBeiVoice String 标贝语音人id
 * @property biaoBeiClientId String 标贝客户端id
 * @property biaoBeiClientSecret String 标贝客户端密钥
 * @property txVoice String
 * @property txAppId String
 * @property txSecretId String
 * @property txSecretKey String
 */
data class AppConfig(
    var ttsType: TtsType, //tts引擎
    val biaoBeiVoice: String, //标贝语音人id
    val biaoBeiClientId: String, //标贝客户端id
    val biaoBeiClientSecret: String,  //标贝客户端密钥
    var txVoice: String,
    val txAppId: String,
    val txSecretId: String,
    val txSecretKey: String
)
