/*
 * Requests the flipped state: currentSubscribe true sends false to subscribeAnchor2, false sends
 * true.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse

suspend fun subscribeAnchorRequest(
    model: MainViewModel2, podcastId: String, currentSubscribe: Boolean
): IBaseResponse<String> {
    return model.mListRepository.subscribeAnchor2(podcastId, !currentSubscribe)
}
