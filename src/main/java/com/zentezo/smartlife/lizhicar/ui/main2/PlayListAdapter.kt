/*
 * Binds each RecommandItem to a play-list row showing its title, a 1-based position number and its
 * formatted duration, and highlights the row that matches the current podcast and voice. The
 * shared state is currentVoiceId and playing. updatePlaybackState sets both and then rebinds every
 * row, so convert always reads fresh values. On the current row, the Lottie animation replaces the
 * number while playing. Colours and title size depend on the ChannelManager flags.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeInvisible
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lzbk.car.R

class PlayListAdapter : CustomQuickAdapter<RecommandItem, BaseViewHolder>(R.layout.itemview_play_list) {

    /**
     * Compared with item.voiceInfo.voiceId in convert. Setting it directly does not refresh any
     * rows; only updatePlaybackState does.
     */
    var currentVoiceId: String? = null
    /**
     * Only matters on the current row, where it chooses between the animation and the number.
     */
    private var playing = false

    init {
        // Taps on the number or title reach the adapter's child-click listener rather than the
        // item-click listener.
        addChildClickViewIds(R.id.tvNumber, R.id.tvTitle)
    }

    protected override fun convert(helper: BaseViewHolder, item: RecommandItem) {
        val itemView = helper.itemView

        // 设置标题
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)!!
        tvTitle.setText(item.subTitle)
        tvTitle.contentDescription = item.subTitle


        // For example, adapter position 0 is shown as "1".
        val mNumber = helper.adapterPosition + 1

        // 设置序号
        val tvNumber = itemView.findViewById<TextView?>(R.id.tvNumber)
        tvNumber?.setText((mNumber).toString())
        tvNumber?.contentDescription = (mNumber).toString()

        // 设置时长
        helper.setText(R.id.tvDuration, TimeUtils.formatSecondsAsTime(item.voiceInfo.duration))

        val lottiePlayingAnim: LottieAnimationView = helper.getView(R.id.lottiePlayingAnim)
        // A row is current only when both its podcast id matches the globally playing podcast and
        // its voice id matches currentVoiceId. The same voice id under another podcast stays
        // unhighlighted.
        if (VoicePlayState.INSTANCE.getVoiceInfo().value?.podcastInfo?.podcastId == item.podcastId && currentVoiceId == item.voiceInfo.voiceId) {
            if (playing) {
                tvNumber?.makeInvisible()
                lottiePlayingAnim.makeVisible()
                lottiePlayingAnim.playAnimation()
            } else {
                lottiePlayingAnim.makeGone()
                lottiePlayingAnim.cancelAnimation()
                tvNumber?.makeVisible()
            }
            // The "**" key path matches every layer, and SRC_IN keeps each shape's alpha while
            // replacing its colour, so the whole animation takes the accent colour.
            lottiePlayingAnim.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
            ) {
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.color_d_002fa7_n_5a8aff
                    ), PorterDuff.Mode.SRC_IN
                )
            }
            tvTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_d_002fa7_n_white
                )
            )
            // The current row gets 32sp and ordinary rows in the non-white theme get 30sp, unless
            // the channel uses fixed text sizes.
            if (!ChannelManager.usesFixedTextSize()) {
                tvTitle.textSize = 32f
            }
            helper.setTextColor(
                R.id.tvDuration,
                ContextCompat.getColor(context, R.color.color_d_002fa7_n_white)
            )
        } else {
            // Rows are recycled, so a holder that last showed the playing animation must stop and
            // hide it here.
            lottiePlayingAnim.makeGone()
            lottiePlayingAnim.cancelAnimation()
            tvNumber?.makeVisible()
            if (ChannelManager.usesWhiteTextTheme()) {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white_80))
                helper.setTextColor(
                    R.id.tvDuration,
                    ContextCompat.getColor(context, R.color.white_40)
                )
            } else {
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_82848C))
                if (!ChannelManager.usesFixedTextSize()) {
                    tvTitle.textSize = 30f
                }
                helper.setTextColor(
                    R.id.tvDuration,
                    ContextCompat.getColor(context, R.color.color_82848C)
                )
            }
        }
    }

    fun updatePlaybackState(playing: Boolean, currentPlayingVoiceId: String) {
        this.playing = playing
        this.currentVoiceId = currentPlayingVoiceId
        // Every row is rebound because neither the old nor the new current row's position is
        // tracked.
        notifyDataSetChanged()
    }

    override fun getLoadMoreLayout(): Int {
        return 1
    }
}
