/*
 * Sets up the anchor (seat) list request for one room: it registers a success handler and a
 * failure handler, then starts the repository call. A successful list for the model's current room
 * rebuilds the seat list over placeholders, refreshes anchorCache and several LiveData values, and
 * sets the current user's button status from their entry. The first time the user is found while
 * isAnchorJoin is false, a rejoin is scheduled and the list is requested again; checkedFlag keeps
 * that check from running twice. On failure, refreshTokenTask is rescheduled for five seconds
 * later.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.Anchor
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.ui.main2.LiveButtonStatus

internal class AnchorListBlock(
    private val liveId: Long,
    private val model: LiveViewModel
) : Function1<BaseViewModel<LizhiRepository>.Execute<List<AnchorItem>>, Unit> {

    override fun invoke(execute: BaseViewModel<LizhiRepository>.Execute<List<AnchorItem>>) {

        execute.onSuccess { list ->
            if (list == null) return@onSuccess

            // A response that arrives after the model has moved to another room is only logged,
            // because its seats belong to the old room.
            if (liveId == model.liveId) {

                // An empty list is published as it is, while anchorCache, anchorItems and
                // liveDataState keep their old contents.
                if (list.size == 0) {
                    model.anchorItemsData.value = list
                } else {
                    model.anchorCache.clear()
                    val anchorItems = model.anchorItems
                    // The room's empty seats first: the new list fills them by position and the
                    // seats past its length stay empty.
                    anchorItems.clear()
                    anchorItems.addAll(model.createPlaceholderAnchors())
                    val len = list.size
                    if (len > 0) {
                        for (i in 0 until  len) {
                            // For example, with 8 placeholders and 3 anchors, indexes 0 to 2 are
                            // replaced and 3 to 7 stay placeholders; a list longer than the
                            // placeholders is appended.
                            if (i < anchorItems.size) anchorItems[i] = list[i] else anchorItems.add(list[i])
                            // anchorCache holds real anchors only, so its size at 48 is the count
                            // of listed anchors, not of seats.
                            model.anchorCache.add(
                                Anchor(
                                    list[i].lizhiUid, list[i].name, "",
                                    list[i].portrait
                                )
                            )
                        }
                    }

                    model.anchorItemsData.value = anchorItems
                    model.anchorListData.value = model.anchorCache.toList()
                    // The current state is changed in place and then assigned back so that
                    // observers are notified; a null state is simply set to null again.
                    model.liveDataState.value?.apply {
                        anchorCount = model.anchorCache.size
                        anchorList = model.anchorCache.toList()
                        channelId = liveId.toString()

                    }.let {
                        model.liveDataState.value = it
                    }
                }

                val anchorItem = list.firstOrNull {
                    // The user's entry is found by comparing lizhiUid with the user id as a
                    // string.
                    it.lizhiUid == model.getCurrentUserId().toString()
                }
                model.currentAnchor.value = anchorItem
                //我是角色起麦状态
                if (anchorItem != null && anchorItem.userRole != 0) {
                    if (anchorItem.speakState == 1) {
                        model.liveButtonStatusData.value = LiveButtonStatus.SPEAKING
                    } else {
                        model.liveButtonStatusData.value = LiveButtonStatus.MUTE
                    }
                } else {
                    // A listed user with userRole 0 is handled like an unlisted one: the
                    // hand-raise status depends only on the room's timeout in LiveRoomCache.
                    if (LiveRoomCache.isTimedOut(model.liveId)) {
                        model.liveButtonStatusData.value = LiveButtonStatus.HANDS_UP
                    } else {
                        model.liveButtonStatusData.value = LiveButtonStatus.HANDS_UP_ALREADY
                    }
                }

                // The join check below needs the user's own entry.
                if (anchorItem == null) return@onSuccess

                if (model.checkedFlag.get()) {
                    Logger2.warnSelf(anchorItem, "checked before ignore it!")
                    return@onSuccess
                }

                if (!model.isAnchorJoin) {
                    // The flag is set before posting, so the list request made after the rejoin
                    // does not schedule another rejoin.
                    model.isAnchorJoin = true
                    Logger2.warnSelf(anchorItem, "上次异常退出，退出重新进入这个房间，状态就正常")
                    model.mainHandler.postDelayed({
                        // After a one-second delay the channel is rejoined, and then the list is
                        // requested again, which runs this block once more.
                        model.rejoinChannel(doAfter = { model.requestAnchorList(liveId) })
                    }, 1000)
                }
                model.checkedFlag.compareAndSet(false, true)

            } else {
                Logger2.warnSelf(
                    execute,
                    "requestAnchorList sucess liveId=${liveId},mLiveId=${model.liveId}"
                )
            }

        }

        execute.onFail {
            Logger2.errorSelf(execute, "requestAnchorList,e=$it")
            model.mainHandler.run {

                // Removing the task before posting leaves only one pending refresh, and each new
                // failure pushes it back to five seconds.
                removeCallbacks(model.refreshTokenTask)
                postDelayed(model.refreshTokenTask, 5000)
            }
        }

        // The request starts last, after both handlers are registered.
        execute.request {
            model.mRepository.getAnchorList(liveId)
        }
    }
}
