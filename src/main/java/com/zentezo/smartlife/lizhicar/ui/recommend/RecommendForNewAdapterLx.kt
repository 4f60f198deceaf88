/*
 * Binds recommended items into the same row layout and marks the playing row with a Lottie
 * animation over a backdrop view instead of colours and a progress bar. updateItem notifies only
 * the old and the new positions, and convert plays and shows the animation for the row whose
 * adapter position equals playingPosition, and hides and cancels it on every other row.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lzbk.car.R

class RecommendForNewAdapterLx : AbsRecommendForNewAdapter(R.layout.item_recommend_for_new) {

    /**
     * -1 means nothing is playing; updateItem then has no old row to notify.
     */
    private var playingPosition: Int = -1

    /**
     * Keeps no animator of its own, so there is nothing to reset here.
     */
    override fun refreshData() {
    }

    override fun updateItem(itemPosition: Int) {
        val oldPlayingPosition = playingPosition
        playingPosition = itemPosition
        // Going from row 2 to row 5 rebinds only rows 2 and 5; the first call after -1 rebinds
        // only the new row.
        if (oldPlayingPosition != -1){
            notifyItemChanged(oldPlayingPosition)
        }
        notifyItemChanged(playingPosition)
    }

    override fun convert(helper: BaseViewHolder, item: RecommandItem) {
        if (item != null) {
            val tvPodCastName = helper.getView<TextView>(R.id.tvPodCastName)
            val tvProgram = helper.getView<TextView>(R.id.tvProgram)
            val lottiePlayingAnimBg = helper.getView<View>(R.id.lottiePlayingAnimBg)
            val lottiePlayingAnim = helper.getView<LottieAnimationView>(R.id.lottiePlayingAnim)
            tvPodCastName?.text = item.name
            tvProgram?.text = item.voiceInfo.name
            if (playingPosition == helper.adapterPosition) {
                lottiePlayingAnimBg.makeVisible()
                lottiePlayingAnim.makeVisible()
                lottiePlayingAnim.playAnimation()
            } else {
                lottiePlayingAnimBg.makeGone()
                lottiePlayingAnim.makeGone()
                // Cancelling on non-playing rows stops a recycled view from carrying on an
                // animation started for another row.
                lottiePlayingAnim.cancelAnimation()
            }
            // Loads only the voice cover, at 160x160.
            ImageLoader.loadImage(
                context,
                helper.getView(R.id.ivItemCover),
                item.voiceInfo.coverFile,
                160,
                160
            )
        }
    }

}
