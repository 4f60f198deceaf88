/*
 * Carries the playing program's texts, URLs, duration and decoded cover bitmap in one mutable
 * object. Every field starts as null or 0.
 */
package com.zentezo.smartlife.lizhicar.bean

import android.graphics.Bitmap

/**
 * 当前播放的信息，交给媒体会话
 */
class MetaDataTransfer {
    var programName: String? = null
    var programUrl: String? = null
    var voiceId: String? = null
    var coverUrl: String? = null
    var avatarUrl: String? = null
    var anchorName: String? = null
    var anchorSubTitle: String? = null
    var duration: Long = 0
    var coverBitmap: Bitmap? = null
}
