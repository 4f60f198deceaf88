/*
 * Fallback for a failed recommend-list load: it shows the preset default voice and its cover,
 * schedules model.retryRunnable after 10 seconds, and reports failure with an empty list. When
 * success is true nothing happens.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.ext.Logger2

class RecommendListErrorHandler(
    private val model: MainViewModel2, private val result: ((Boolean, List<RecommandItem>, String) -> Unit)?
) : (Boolean, List<RecommandItem>?, String, String) -> Unit {

    override fun invoke(success: Boolean, items: List<RecommandItem>?, tag: String, performance: String) {
        if (!success) {
            val pojo = PreOptionCache.loadDefaultVoice()
            Logger2.warnSelf(model, "network got some problem,check it and show preSet voice first $pojo")
            model.voiceInfoLiveData.value = pojo
            // Reads back the value just set, so the cover load uses the preset voice; a null
            // coverFile skips the load.
            model.voiceInfoLiveData.value?.coverFile?.let {
                model.coverBitmapLoad(it)
            }
            Logger2.errorSelf(model, "getRecommandList error retry")

            // 启动重试
            model.mHandler.run {
                // Removing any pending retry first means repeated failures leave only one retry
                // queued, firing 10 000 ms after the latest failure.
                removeCallbacks(model.retryRunnable)
                postDelayed(model.retryRunnable, 10_000)
            }
            result?.invoke(false, ArrayList(), "")
        }
    }

}
