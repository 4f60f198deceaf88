/*
 * Subscribes to the podcast anchor of the fragment's live data; when the podcast id or the podcast
 * view model is missing, it does nothing and ignores its flag.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal class SubscribeAnchorAction(private val fragment: LiveRoomFragment) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        val id = fragment.liveData?.podcastInfo?.id
        if (id != null) {
            LiveRoomFragment.getLiveViewModel()?.podCastViewModel?.let {
                // The second argument to subscribeAnchor is the negation of this, so a pending
                // join passes false.
                val joinPending = LiveRoomFragment.isJoinPending(fragment)
                it.subscribeAnchor(id, !joinPending)
            }
        }
    }
}
