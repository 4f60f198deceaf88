/*
 * Applies a successful subscribe toggle: it refreshes the playing view only while podcastId is
 * still current, shows a message for the new state, and updates RecommendCache when item is given.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class SubscribeSuccessHandler(
    private val podcastId: String,
    private val model: MainViewModel2,
    private val currentSubscribe: Boolean,
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
    private val item: RecommandItem?
        ) : (String?) -> Unit {

    override fun invoke(response: String?) {
        // UI上可能已经加载了一个新的podcast
        if(podcastId == model.mCurrentPlayingItem?.podcastId){
            model.subscribeLiveData.value = !currentSubscribe
            model.queryPlayingVoiceDetail(callback = SubscribeNoopCallback)
        }
        if (!currentSubscribe) {
            execute.showIfNotNull("订阅成功")
            // Set only on a new subscription; unsubscribing leaves the flag unchanged.
            execute.putMmkvValue("MMKVKEY_HAS_SBUSCIRBE", true)
        } else execute.showIfNotNull("已取消订阅")

        item?.run {
            RecommendCache.updateSubscribe(item, !currentSubscribe)
        }
    }

}
