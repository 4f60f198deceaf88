/*
 * Success handler for a join request: with non-null info it marks the model joined, resumes
 * playback if allowed, updates the session cover, joins the channel with the returned credentials
 * and reports true.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo

internal class RequestJoinLiveSuccess(
    private val model: LiveViewModel,
    private val result: (Boolean) -> Unit,
    private val liveId: Long
) : Function1<LiveInfo?, Unit> {

    override fun invoke(info: LiveInfo?) {
        // A null info does nothing, so result is never called for it.
        if (info != null) {

            model.liveJoinFlagData.value = true
            model.isJoin = true
            if (model.canResumePlay) {
                model.resumeLiveIfCan()
            }
            model.updateSessionCover(info.title, info.linkCover)
            val isFrontVideo = false
            model.agoraJoinChannel(isFrontVideo, info.doreUid, info.doreAppId, info.rtmToken)
            result(true)
            // The room's timing entry is dropped only after a successful join.
            LiveRoomCache.timeMap.remove(liveId)
        }

    }
}
