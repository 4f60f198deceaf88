/*
 * Binds rows in the collection list: each row shows the item's program name, anchor name, a
 * fixed-size cover image and a playing indicator. Whether the indicator shows depends on two
 * pieces of adapter state, the playing flag and the tag, which convert compares with each item's
 * voice id every time a row is bound.
 */
package com.zentezo.smartlife.lizhicar.ui.common_list

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.ImageUrlHelper
import com.zentezo.smartlife.lzbk.car.R

class MyListCommonAdapter :
    CustomQuickAdapter<RecommandItem, BaseViewHolder>(R.layout.item_my_collection_v_2_5) {
    /**
     * Holds the voice id of the item treated as current; the setter is private, so only this
     * adapter can change it.
     */
    var tag: String? = null
        private set
    private var playing: Boolean = false


    override fun convert(helper: BaseViewHolder, item: RecommandItem) {
        val playingView = helper.getView<ImageView>(R.id.lottiePlayingAnimBg)
        val lottieAnim = helper.getView<LottieAnimationView>(R.id.lottiePlayingAnim)

        item?.let {
            helper.setText(R.id.tvProgramName, it.voiceInfo.name)
            helper.setText(R.id.tvAnchorName, it.name)
            // Both conditions must hold. If playing is false, tag is null, or tag matches a
            // different item, the background is hidden and the animation is paused and hidden, so
            // a recycled row does not keep an animation from an earlier item.
            if (playing && tag == it.voiceInfo.voiceId) {
                playingView.makeVisible()
                lottieAnim.makeVisible()
                lottieAnim.playAnimation()
            } else {
                lottieAnim.pauseAnimation()
                playingView.makeGone()
                lottieAnim.makeGone()
            }
            // The cover URL is built for 340x340 and the request is also overridden to 340x340.
            // DATA caches only the retrieved source data on disk, and the placeholder image is
            // also used as the error image.
            Glide
                .with(context)
                .asBitmap()
                .load(
                    (ImageUrlHelper.buildSizedUrl(
                        it.coverFile,
                        340,
                        340
                    ))
                )
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.mipmap.icon_place_holder)
                .error(R.mipmap.icon_place_holder)
                .override(340, 340)
                .into(helper.itemView.findViewById<View>(R.id.ivCover) as ImageView)
        }
    }
}
