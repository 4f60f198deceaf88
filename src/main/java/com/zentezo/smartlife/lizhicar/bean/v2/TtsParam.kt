package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * tts参数
 */
data class TtsParam(
    var ttsStatus: TtsStatus,
    var comment: Comment? = null,
    var networkError: Boolean = false
)
