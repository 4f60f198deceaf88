/*
 * Binds recommended items into rows and marks the row at playingPosition as playing, with
 * highlight colours, a playing background and a progress bar that fills from 0 to 100 over ten
 * seconds and then starts again. updateItem stores the position and rebinds every row, and convert
 * calls startProgressAnimation for the matching row. One ValueAnimator is shared by all binds, so
 * its listeners are replaced on each start and it drives whichever playing row was bound last.
 * refreshData cancels and drops it, and the next start builds a new one.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.CoverUrlPicker
import com.zentezo.smartlife.lizhicar.view.RoundedCornersTransformation
import com.zentezo.smartlife.lzbk.car.R

class RecommendForNewAdapter : AbsRecommendForNewAdapter(R.layout.item_recommend_for_new) {

    /**
     * Created lazily on the first playing bind and set back to null by refreshData.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * -1 means no row is playing, because no adapter position equals it.
     */
    private var playingPosition: Int = -1

    /**
     * bar may be null; updateProgress then skips it, but the animator still runs.
     */
    private fun startProgressAnimation(bar: ProgressBar?) {
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(0, 100)
                .setDuration(10000).apply { repeatMode = ValueAnimator.REVERSE }
        }
        progressAnimator?.apply {
            // A rebound playing row drops the listeners of its former bind first.
            removeAllUpdateListeners()
            removeAllListeners()
            // Writes each animated value (an Int, because the animator is built with ofInt) into
            // the bar bound most recently.
            addUpdateListener { animator -> updateProgress(bar, animator) }
            // Restarting from the end callback is what makes the ten-second fill repeat.
            addListener(AnimationRepeatListener(this))
            // Ends any current run so that start() begins again from 0 for the newly bound row.
            if (isRunning) end()
            start()
        }
    }

    private fun updateProgress(bar: ProgressBar?, animator: ValueAnimator) {
        bar?.apply {
            setProgress(animator.animatedValue as Int)
        }
    }

    /**
     * Clearing the field makes the next playing bind build a fresh animator with fresh listeners.
     */
    override fun refreshData() {
        progressAnimator?.apply {
            // 先移除重启监听，否则 cancel 触发的结束回调会再次启动动画
            removeAllListeners()
            cancel()
        }
        progressAnimator = null
    }

    override fun updateItem(itemPosition: Int) {
        playingPosition = itemPosition
        // Rebinds all rows, so the previously playing row also returns to normal colours and hides
        // its bar.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: RecommandItem) {
        if (item != null) {
            val tvPodCastName = helper.getView<TextView>(R.id.tvPodCastName)
            val tvProgram = helper.getView<TextView>(R.id.tvProgram)
            val llVoiceBlock = helper.getView<LinearLayout>(R.id.llVoiceBlock)
            val progressBar = helper.getView<ProgressBar>(R.id.progressBar)
            tvPodCastName?.text = item.name
            tvProgram?.text = item.voiceInfo.name
            // adapterPosition is the holder's current position, so the match follows the row being
            // bound, not the item.
            if (playingPosition == helper.adapterPosition) {
                tvPodCastName?.setTextColor(context.resources.getColor(R.color.dialog_item_name_playing))
                tvProgram?.setTextColor(context.resources.getColor(R.color.dialog_item_program_playing))
                llVoiceBlock?.setBackgroundResource(R.drawable.shape_dialog_content_playing_bg)
                progressBar?.makeVisible()
                startProgressAnimation(progressBar)
            } else {
                tvPodCastName?.setTextColor(context.resources.getColor(R.color.dialog_item_name_normal))
                tvProgram?.setTextColor(context.resources.getColor(R.color.dialog_item_program_normal))
                llVoiceBlock?.setBackgroundResource(R.drawable.shape_dialog_content_bg)
                progressBar?.makeGone()
            }
            Glide.with(context)
                .asBitmap()
                .load(CoverUrlPicker.pickCoverUrl(item.voiceInfo.coverFile, item.coverFile, 120, 120))
                .error(R.mipmap.icon_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.mipmap.icon_place_holder)
                .apply(
                    RequestOptions.bitmapTransform(
                        RoundedCornersTransformation(
                            context,
                            8f,
                            rightTop = false,
                            rightBottom = false
                        )
                    )
                )
                .override(120, 120)
                .into(helper.itemView.findViewById<View>(R.id.ivItemCover) as ImageView)
        }
    }

}
