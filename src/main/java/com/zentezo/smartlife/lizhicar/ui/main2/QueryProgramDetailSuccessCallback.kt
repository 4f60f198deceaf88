/*
 * On a successful program-detail query, logs the outcome, stores the returned VoiceInfoPojo
 * through PreOptionCache, then reports success to the optional listener.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class QueryProgramDetailSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<VoiceInfoPojo>,
    private val result: ((isSuccess: Boolean, voiceInfoPojo: VoiceInfoPojo?) -> Unit)?,
) : (VoiceInfoPojo?) -> Unit {
    override fun invoke(pojo: VoiceInfoPojo?) {
        Logger2.infoSelf(execute, "queryPlayingVoiceDetail success")
        // The cache write runs before the listener is called, and a null pojo is handed to the
        // cache as is.
        PreOptionCache.cacheVoice(pojo)
        // Success is reported as true even when the pojo is null.
        result?.invoke(true, pojo)
    }
}
