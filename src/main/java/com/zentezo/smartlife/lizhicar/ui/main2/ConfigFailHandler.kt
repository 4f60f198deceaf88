/*
 * Handles a failed config request by logging the error, then reporting the cache size last saved
 * under MMKVKEY_CACHE_SIZE (or 3 if none was saved) together with the caller's current tag.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.mmkv
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class ConfigFailHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
    private val result: ((cacheSize: Int, tagName: String) -> Unit)?,
    private val currentTag: String,
) : (String) -> Unit {
    override fun invoke(error: String) {
        Logger2.errorSelf(execute, "getConfig, e= $error")
        // 失败时使用本地缓存的大小，默认 3
        result?.invoke(mmkv().getInt("MMKVKEY_CACHE_SIZE", 3), currentTag)
    }
}
