/*
 * Singleton holding player display state: the title and cover bitmap are stored by setters and
 * read back by getters, while setSubtitle keeps nothing.
 */
package com.zentezo.smartlife.lizhicar.cache

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData

object PlayerStateCache {
    private val progress = MutableLiveData<Progress>()
    private var cover: Bitmap? = null
    private var currentTitle: String = ""
    fun setCurrentTitle(title: String) {
        currentTitle = title
    }

    fun getCurrentTitle() = currentTitle
    fun setSubtitle(subtitle: String) {
        // 字幕不做保存
    }

    fun getCover(): Bitmap? = cover
    fun setCover(bitmap: Bitmap?) {
        this.cover = bitmap
    }
}
