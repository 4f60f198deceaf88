/*
 * Wires one subscribe-toggle call onto an Execute. It registers SubscribeSuccessHandler and
 * SubscribeFailHandler, then starts a request asking for the opposite of currentSubscribe for
 * podcastId. The same execute goes to both handlers, which use it for logging and messages.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class SubscribeAnchorTask(
    private val podcastId: String,
    private val model: MainViewModel2,
    private val currentSubscribe: Boolean,
    private val item: RecommandItem?
) : (BaseViewModel<LizhiRepository>.Execute<String>) -> Unit {

    override fun invoke(execute: BaseViewModel<LizhiRepository>.Execute<String>) {
        execute.onSuccess(
            SubscribeSuccessHandler(
                podcastId,
                model,
                currentSubscribe,
                execute,
                item
                )
            )
        execute.onFail(
            SubscribeFailHandler(
                execute
                    )
                )
        // The request is started only after both handlers are attached.
        execute.request {
            subscribeAnchorRequest(model, podcastId, currentSubscribe)
        }
    }

}
