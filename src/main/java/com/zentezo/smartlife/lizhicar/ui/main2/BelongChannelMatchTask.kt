/*
 * Looks through the fetched live list for the entry whose id equals the user's channelId, then
 * switches to the Main dispatcher to pass that entry to BelongChannelRestore.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matching task for belong channel in main ViewModel
 */
class BelongChannelMatchTask(
    private val data: List<LiveInfo>?,
    private val userChannel: UserChannel,
    private val model: MainViewModel2
) {
    suspend operator fun invoke() {
        // A null list ends the task with no effect.
        val list = data ?: return
        // Only the first match is used; with no match nothing is restored.
        list.firstOrNull { it.id == userChannel.channelId }?.let { info ->
            withContext(Dispatchers.Main) {
                BelongChannelRestore(info, model, userChannel).invoke(this)
            }
        }
    }
}
