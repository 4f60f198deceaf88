/*
 * Binds recommended-voice rows, each with title, subtitle, cover and a playing animation shown
 * only for the row matching the global VoicePlayState. updatePlayingStatus2 stores the play flag
 * and re-binds just the rows whose voice id equals the new id or the one last recorded, so the old
 * row stops animating and the new one starts. setPlayingVoiceId seeds that recorded id, and
 * setPodcastMode hides podcast names.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

class FoundRecommendAdapter(data: MutableList<RecommandItem>) : CustomQuickAdapter<RecommandItem, BaseViewHolder>(
    ViewLayoutProvider.getFoundRecommendLayout(), data) {
    private var isPlaying: Boolean = false

    init {
        addChildClickViewIds(R.id.tvVoiceName)
    }
    /**
     * Voice id last reported as playing; notifyPlayingItemChange compares against it to find the
     * row that must stop its animation.
     */
    private var playingVoiceId: String? = null

    /**
     * In a podcast's own list every row is of the same podcast, whose name the list's header
     * shows, so the rows leave the podcast name out.
     */
    private var podcastMode: Boolean = false

    // Refreshes every item matching either the new or the previously playing voice
    private fun notifyPlayingItemChange(currentPlayingVoiceId: String) {
        // Captured before the loop because the loop overwrites playingVoiceId on the first match,
        // and later rows must still be compared with the old id.
        val lastPlayingVoiceId = playingVoiceId
        data.indices.forEach search@ { position ->
            if (position >= data.size || position < 0 || data.size == 0) {
                Logger2.warnSelf(this@FoundRecommendAdapter, "notifyPlayingItemChange ignore, position=$position, data.size=${data.size}")
                return
            }
            if (currentPlayingVoiceId == data[position].voiceInfo.voiceId || lastPlayingVoiceId == data[position].voiceInfo.voiceId) {
                Logger2.debugSelf(this@FoundRecommendAdapter, "notifyPlayingItemChange position =$position")
                // Only updated when some row matches, so an id absent from the list leaves the old
                // value in place.
                playingVoiceId = currentPlayingVoiceId
                // Adapter positions count header views first; with one header, data index 2 is
                // refreshed at adapter position 3.
                notifyItemChanged(headerLayoutCount + position)
            }
        }
        return
    }

    override fun convert(helper: BaseViewHolder, item: RecommandItem) {
        helper.setText(R.id.tvPodCastName, item.title)
        helper.setGone(R.id.tvPodCastName, podcastMode)
        helper.itemView.findViewById<TextView>(R.id.tvVoiceName)!!.contentDescription = item.subTitle
        helper.itemView.findViewById<TextView>(R.id.tvVoiceName)!!.text = item.subTitle
        val ivItemCover = helper.getView<ImageView>(R.id.ivItemCover)
        ImageLoader.loadImage(context, ivItemCover, item.getVoiceCover(), 340, 340)
        var playAnim = helper.getView<com.airbnb.lottie.LottieAnimationView>(R.id.lottiePlayingAnim)
        var playAnimBg = helper.getView<View>(R.id.lottiePlayingAnimBg)
        val voiceInfo = VoicePlayState.INSTANCE.voiceInfo.value
        // Both the voice id and the podcast id must match, so the same voice listed under another
        // podcast does not animate.
        val showAnim = voiceInfo != null &&
            (voiceInfo?.voiceId == item.voiceInfo.voiceId) && (voiceInfo?.podcastInfo?.podcastId == item.podcastId)
        if (isPlaying && showAnim) {
            playAnim.makeVisible()
            playAnimBg.makeVisible()
            playAnim.playAnimation()
        } else {
            playAnim.makeGone()
            playAnimBg.makeGone()
        }
        // Custom channels use one fixed text color; otherwise fake-data items get their own
        // subtitle color.
        if (!ChannelManager.isCustomChannel()) {
            helper.getView<TextView>(R.id.tvVoiceName).setTextColor(
                context.resources.getColor(
                    if (item.type == RecommandItem.TYPE_FAKE_DATA)
                        R.color.main_found_recommend_item_subtitle_fake else
                        R.color.main_found_recommend_item_subtitle))
        } else {
            helper.getView<TextView>(R.id.tvVoiceName).setTextColor(
                context.resources.getColor(R.color.white_80))
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
    }

    fun setPodcastMode(podcastMode: Boolean) {
        this.podcastMode = podcastMode
    }

    fun setPlayingVoiceId(voiceId: String?) {
        playingVoiceId = voiceId
    }

    /**
     * The flag is stored before the refresh so the re-bound rows read the new value in convert.
     */
    fun updatePlayingStatus2(isPlaying: Boolean, currentPlayingVoiceId: String) {
        Logger2.debugSelf(this@FoundRecommendAdapter, "updatePlayingStatus()")
        this.isPlaying = isPlaying
        notifyPlayingItemChange(currentPlayingVoiceId)
    }
}
