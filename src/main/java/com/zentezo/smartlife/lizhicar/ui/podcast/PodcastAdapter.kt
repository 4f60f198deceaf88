/*
 * Binds each RecommandItem to a list row: a relative creation time, the subtitle, a 340×340 cover,
 * and a subtitle color chosen by item type. A playing indicator (a Lottie animation plus its
 * backdrop) appears only on the row whose voice id equals playingVoiceId while isPlaying is true.
 * Every other row hides both views, because a recycled holder may still show them from an earlier
 * bind.
 */
package com.zentezo.smartlife.lizhicar.ui.podcast

import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lzbk.car.R
import android.view.View

class PodcastAdapter protected constructor() :
    CustomQuickAdapter<RecommandItem, BaseViewHolder>(0, null) {

    /**
     * Together with playingVoiceId, decides which single row shows the playing animation.
     */
    private var isPlaying: Boolean = false
    private var playingVoiceId: String? = null

    override fun convert(helper: BaseViewHolder, item: RecommandItem) {
        val tvVoiceName = helper.getView<TextView>(R.id.tvVoiceName)
        val ivItemCover = helper.getView<ImageView>(R.id.ivItemCover)
        val lottiePlayingAnim = helper.getView<LottieAnimationView>(R.id.lottiePlayingAnim)
        val lottiePlayingAnimBg = helper.getView<View>(R.id.lottiePlayingAnimBg)

        helper.setText(R.id.tvPodCastName, TimeUtils.formatDaysAgo(item.voiceInfo.createTime))
        helper.setText(R.id.tvVoiceName, item.subTitle)
        ImageLoader.loadImage(context, ivItemCover, item.getVoiceCover(), 340, 340)
        // Both conditions must hold, so a matching id while paused takes the else branch and hides
        // the indicator.
        if (isPlaying && playingVoiceId == item.voiceInfo.voiceId) {
            lottiePlayingAnim.makeVisible()
            lottiePlayingAnimBg.makeVisible()
            lottiePlayingAnim.playAnimation()
        } else {
            lottiePlayingAnim.makeGone()
            lottiePlayingAnimBg.makeGone()
        }
        // Fake-data items get their own subtitle color, so placeholder rows look different from
        // real recommendations.
        val titleColor = context.resources.getColor(
            if (item.type == RecommandItem.TYPE_FAKE_DATA) {
                R.color.main_found_recommend_item_subtitle_fake
            } else {
                R.color.main_found_recommend_item_subtitle
            }
        )
        tvVoiceName.setTextColor(titleColor)
    }
}
