/*
 * Process-wide holder of the current program's cover URL and decoded bitmap.
 */
package com.zentezo.smartlife.lizhicar.cache

import android.graphics.Bitmap

/**
 * 当前节目的封面，内存中
 */
object PlayingInfoCache {
    var programCover: String = ""
    var programCoverBitmap: Bitmap? = null
}
