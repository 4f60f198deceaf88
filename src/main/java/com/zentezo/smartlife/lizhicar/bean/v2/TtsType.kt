/*
 * Names the two speech engines that a caller can choose between.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * tts引擎：标贝、腾讯
 */
enum class TtsType {
    BIAOBEI,
    TENCENT
}
