/*
 * Suspend block that logs the live info of a room left by an earlier abnormal exit and publishes
 * that user channel's id to the view model's belong-channel data.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import kotlinx.coroutines.CoroutineScope

class BelongChannelRestore(
    private val liveInfo: LiveInfo,
    private val viewModel: MainViewModel2,
    private val userChannel: UserChannel
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
            run {
                // liveInfo is used only in this log line.
                Logger2.infoSelf(scope,"有上次异常退出的房间，liveInfo=$liveInfo")
                viewModel.belongChannelIdLiveData.value = userChannel.channelId
            }
}
