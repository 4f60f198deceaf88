/*
 * Subscribes to the anchor unless the podcast view model already reports a subscription, in which
 * case it only shows a toast.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal class SubscribeToggleAction(private val fragment: LiveRoomFragment) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        val currentSubscribe = LiveRoomFragment.getLiveViewModel()?.podCastViewModel?.subscribeEvent?.value
        // A null value (no event yet) counts as not subscribed, so the subscribe path runs.
        if (currentSubscribe != true) {
            LiveRoomFragment.getLiveViewModel()?.podCastViewModel?.let {
                // A missing podcast id falls back to an empty string rather than skipping the
                // call.
                val id = fragment.liveData?.podcastInfo?.id ?: ""
                val joinPending = LiveRoomFragment.isJoinPending(fragment)
                it.subscribeAnchor(id, !joinPending)
            }
        } else {
            // The toast reads "already subscribed".
            fragment.toast("已订阅")
        }
    }
}
