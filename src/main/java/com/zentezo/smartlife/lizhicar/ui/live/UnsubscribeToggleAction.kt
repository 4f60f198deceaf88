/*
 * Mirror of SubscribeToggleAction: calls subscribeAnchor with false as its second argument unless
 * the podcast view model already reports false.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal class UnsubscribeToggleAction(private val fragment: LiveRoomFragment) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        val currentSubscribe = LiveRoomFragment.getLiveViewModel()?.podCastViewModel?.subscribeEvent?.value
        // A null value is not false, so an unknown state still takes the subscribeAnchor path.
        if (currentSubscribe != false) {
            LiveRoomFragment.getLiveViewModel()?.podCastViewModel?.let {
                val id = fragment.liveData?.podcastInfo?.id ?: ""
                it.subscribeAnchor(id, false)
            }
        } else {
            // The toast reads "already unsubscribed".
            fragment.toast("已取消订阅")
        }
    }
}
