/*
 * Receives the live-list result that follows a belong-channel lookup and, on success, launches a
 * match task in the ViewModel's scope on the Default dispatcher so the list search runs off the
 * main thread.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import androidx.lifecycle.viewModelScope
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Success callback for belong channel live list in main ViewModel
 */
class BelongChannelLiveListCallback(
    private val model: MainViewModel2,
    private val userChannel: UserChannel
) : (Boolean, List<LiveInfo>?) -> Unit {
    override fun invoke(isSuccess: Boolean, data: List<LiveInfo>?) {
        // A failed fetch is dropped; on success data may still be null, which the match task
        // handles.
        if (!isSuccess) return
        model.viewModelScope.launch(Dispatchers.Default) {
            BelongChannelMatchTask(data, userChannel, model).invoke()
        }
    }
}
