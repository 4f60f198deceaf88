/*
 * Names the three states that a speech playback reports: started, finished and failed.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * tts播放状态
 */
enum class TtsStatus {
    START,
    COMPLETE,
    ERROR
}
