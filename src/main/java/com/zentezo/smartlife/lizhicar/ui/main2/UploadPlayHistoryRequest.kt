/*
 * Holds a podcast id and a voice id so the history upload can later run as a no-argument
 * suspending call.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse

class UploadPlayHistoryRequest(
    private val model: MainViewModel2,
    private val podcastId: String,
    private val voiceId: String
) {
    /**
     * Passes both ids unchanged to uploadHistory and returns its response, which may be null;
     * needs a coroutine.
     */
    suspend operator fun invoke(): IBaseResponse<String>? {
        return model.mRepository.uploadHistory(podcastId, voiceId)

    }

}
